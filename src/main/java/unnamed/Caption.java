/*
 * Builds a moving text caption: the constructor records start and end points, the angle and
 * distance between them, timing values and the point array, and asks ImageCache2 to load the label
 * text.
 */
package unnamed;

public final class Caption extends EntityStats
{
    int[] points;
    String label;
    SpriteLayer owner;
    BattleScreen scene;
    int color = 16772556;
    int mode = 0;
    boolean fading = false;
    short duration;
    int sparkTimer;

    public Caption(final SpriteLayer owner, final BattleScreen scene, final String text, final int startX, final int startY, final int endX, final int endY, final int direction, final int duration, final int fadeSpeed, final int[] points)
    {
        this.owner = owner;
        this.scene = scene;
        this.attack = (short)startX;
        this.defense = (short)startY;
        this.level = (short)endX;
        this.exp = (short)endY;
        frameW = (short)Trig.angleBetween(endX, endY, startX, startY);
        this.mapX = (short)direction;
        this.tileX = (short)fadeSpeed;
        label = text;
        ImageCache2.loadImage(label);
        this.points = points;
        visible = true;
        // drawX is the start-to-end distance, because level already equals endX; from (0, 0) to
        // (30, 40) it is isqrt(2500) = 50.
        drawX = (short)IntMath.isqrt((startX - this.level) * (startX - endX) + (startY - this.exp) * (startY - this.exp));
        maxHp = (short)startX;
        maxMp = (short)startY;
        this.duration = (short)duration;
    }
}
