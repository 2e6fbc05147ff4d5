/*
 * Stores one item's display data. The constructor sets every field except offsetY, which stays -6,
 * and state, which stays 0; it also replaces the empty default name.
 */
package unnamed;

final class ItemInfo {
    String text;
    String name = "";
    int width;
    int height;
    int offsetY = -6;
    int align;
    int color;
    int state = 0;
    int flags;
    
    public ItemInfo(String name, int color, String text, int width, int height, int align, int flags) {
        this.text = text;
        this.width = width;
        this.height = height;
        this.align = align;
        this.name = name;
        this.color = color;
        this.flags = flags;
    }
}
