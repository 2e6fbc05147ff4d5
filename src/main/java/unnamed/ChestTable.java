package unnamed;

// Chest table saved with the game: one row per map 1..27, one column per chest object 101..105.
// Low bits = the chest's grade (1..3, EventRoller.roll picks rate table 9..11); 0x10 = opened.
public final class ChestTable {
    public static byte[][] chestFlags;

    // New game: every chest closed, each with a random grade 1..3
    public static void init() {
        chestFlags = new byte[27][5];
        for (int map = 0; map < chestFlags.length; map++) {
            for (int chest = 0; chest < chestFlags[map].length; chest++) {
                chestFlags[map][chest] = (byte) TextLayout.randomRange(1, 2);
            }
        }
    }
}
