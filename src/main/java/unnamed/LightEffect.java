package unnamed;

public final class LightEffect extends Sprite {
    String imagePath =
            "/res/battle/effect/light/light";
    SpriteLayer animation;
    Owner target;

    int startX, startY;


    public LightEffect(final Owner target,
            final int offsetX, final int offsetY,
            final SpriteLayer animation,
            final int width, final int height,
            final int anchor) {
        this.target = target;
        this.startX = offsetX;
        this.startY = offsetY;
        this.animation = animation;
        this.originX = (short) anchor;
        this.width = (short) width;
        this.height = (short) height;
        ImageCache.loadImage(imagePath);
        this.visible = true;
    }


}
