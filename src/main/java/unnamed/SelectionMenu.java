/*
 * Sets up a selection entity for a battle screen. It stores the owner, position, image key lists
 * and per-entry arrays, then init reuses inherited EntityStats fields as motion state. The start
 * point goes into attack/defense and maxHp/maxMp, the target into level/exp, the heading from
 * Trig.angleBetween into frameW, and the speed into drawY. init also creates six Missile objects
 * and preloads the label and hint images into ImageCache2.
 */
package unnamed;

public final class SelectionMenu extends EntityStats {
    SpriteLayer renderer;
    String[] labels;
    String[] hints;
    int[] weights;
    int[][] frameSets;
    int[] positions;
    int selectedIndex;
    int state;
    Missile[] items;
    BattleScreen screen;
    int posX;
    int posY;
    boolean landed;
    short lastTrailDistance;

    public SelectionMenu(BattleScreen owner, int posX, int posY, SpriteLayer renderer, int type, String[] labels, String[] hints, int[] weights, int[][] frameSets, int[] positions, int mapX, int startX, int extra, int targetX, int targetY, int flags) {
        this.weights = new int[]{1, 1, 1, 1, 1, 1};
        this.frameSets = new int[][]{new int[1], new int[1], new int[1], new int[1], new int[1], new int[1]};
        this.positions = new int[6];
        this.selectedIndex = 0;
        this.state = 1;
        this.screen = owner;
        this.posX = posX;
        this.posY = posY;
        this.state = 0;
        this.labels = labels;
        this.hints = hints;
        this.weights = weights;
        this.frameSets = frameSets;
        this.positions = positions;
        this.renderer = renderer;
        // The start y of -10 and the speed of 15 are fixed here, not taken from the arguments.
        this.init(mapX, startX, -10, targetX, targetY, 15);
    }

    private void init(int mapX, int startX, int startY, int targetX, int targetY, int speed) {
        // The byte cast wraps values outside -128..127; the other coordinates are cut to short.
        this.mapX = (byte)mapX;
        this.level = (short)targetX;
        this.exp = (short)targetY;
        this.frameH = 0;
        this.attack = (short)startX;
        this.defense = (short)startY;
        // The heading is computed from the start point to the target, using values already cast to
        // short.
        this.frameW = (short)Trig.angleBetween(this.attack, this.defense, this.level, this.exp);
        this.maxHp = (short)startX;
        this.maxMp = (short)startY;
        this.drawY = (short)speed;
        this.visible = true;
        this.items = new Missile[6];

        for(int i = 0; i < this.items.length; ++i) {
            this.items[i] = new Missile();
        }

        // labels may be null and is then skipped; hints has no such check and must be non-null.
        if(this.labels != null) {
            ImageCache2.loadImages(this.labels);
        }

        ImageCache2.loadImages(this.hints);
    }
}
