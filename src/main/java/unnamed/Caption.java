package unnamed;

public final class Caption extends Sprite
{
    int[] points;
    String label;
    BattleCanvas owner;
    Owner scene;
    int color = 16772556;
    int mode = 0;
    boolean fading = false;

    public Caption(final BattleCanvas owner, final Owner scene, final String text, final int startX, final int startY, final int endX, final int endY, final int direction, final int duration, final int fadeSpeed, final int[] points)
    {
        this.owner = owner;
        this.scene = scene;
        this.startX = (short)startX;
        this.startY = (short)startY;
        this.endX = (short)endX;
        this.endY = (short)endY;
        angle = (short)Geometry.angleBetween(endX, endY, startX, startY);
        this.direction = (short)direction;
        this.fadeSpeed = (short)fadeSpeed;
        label = text;
        ImageCache.loadImage(label);
        this.points = points;
        active = true;
        distance = (short)MathUtil.isqrt((startX - this.endX) * (startX - endX) + (startY - this.endY) * (startY - this.endY));
        drawX = (short)startX;
        drawY = (short)startY;
        this.duration = (short)duration;
    }
}
