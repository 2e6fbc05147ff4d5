package unnamed;

/**
 * Only static battle fields, shared between scenes; nothing here is per instance.
 */
final class BattleView {
    // ground line of the fighters (GameState.gridLayout), the bottom of the battle field
    static int baseLine = GameState2.hudY;
    // cleared at the start of every battle
    static boolean active;
}
