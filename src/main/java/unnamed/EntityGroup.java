/*
 * Builds a group entity that reuses EntityStats fields for its placement. x and y go into maxHp
 * and maxMp, the width argument into mapX and spawnAngle into tileX, while width and height are
 * set to 64. It also preloads the image named by name and fills four fresh EntityStats children.
 */
package unnamed;

public final class EntityGroup extends EntityStats {

    SpriteLayer owner;
    int width;
    int height;
    EntityStats[] children;
    int[] childIds;
    String name;

    public EntityGroup(SpriteLayer owner, String name, int x, int y, int width, int height, int spawnX, int spawnAngle, int[] childIds) {
        this.owner = owner;
        int[] ids = childIds;
        int spawnAngleValue = spawnAngle;
        int heightValue = 64;
        int widthValue = 64;
        int spawnXValue = width;
        int yValue = y;
        int xValue = x;
        String nameValue = name;
        EntityGroup self = this;
        self.maxHp = (short) xValue;
        self.maxMp = (short) yValue;
        self.width = widthValue;
        self.height = heightValue;
        self.mapX = (short) spawnXValue;
        self.tileX = (short) spawnAngleValue;
        self.name = nameValue;
        ImageCache2.loadImage(self.name);
        self.children = new EntityStats[4];
        // The caller's array is stored as given, so later changes to it show here.
        self.childIds = ids;
        self.visible = true;
        for (int index = 0; index < self.children.length; index++) {
            self.children[index] = new EntityStats();
        }
        self.visible = true;
    }
}
