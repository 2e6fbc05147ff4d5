/*
 * Keeps the target screen, start offsets and animation for a light effect, loads the light image
 * and marks the effect visible.
 */
package unnamed;

public final class LightEffect extends EntityStats {
    String imagePath =
            "/res/battle/effect/light/light";
    SpriteLayer animation;
    BattleScreen target;

    int startX, startY;


    public LightEffect(final BattleScreen target,
            final int offsetX, final int offsetY,
            final SpriteLayer animation,
            final int width, final int height,
            final int anchor) {
        this.target = target;
        this.startX = offsetX;
        this.startY = offsetY;
        this.animation = animation;
        // Anchor, width and height go into the inherited mapX, maxHp and maxMp fields as shorts,
        // so values outside the short range wrap.
        this.mapX = (short) anchor;
        this.maxHp = (short) width;
        this.maxMp = (short) height;
        ImageCache2.loadImage(imagePath);
        this.visible = true;
    }


}
