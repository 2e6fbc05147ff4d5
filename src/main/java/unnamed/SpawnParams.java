/*
 * Records a spawn position and speed for a ParticleSystem and picks a random kind and length. Kind
 * 0 gets randomRange(0, 9) plus 12, kind 1 plus 9 and kind 2 plus 6, so a lower kind gives a
 * longer length; any other kind leaves length at 0.
 */
package unnamed;

final class SpawnParams {

    int posX;
    int posY;
    int kind;
    int length;
    int speed;

    final ParticleSystem owner;

    public SpawnParams(ParticleSystem owner, int posX, int posY, int speed_) {
        this.owner  = owner;
        this.speed     = speed_;
        this.posX         = posX;
        this.posY         = posY;
        this.kind = TextLayout.randomRange(0, 3 - 1);
        switch (kind) {
            case 0:
                this.length = TextLayout.randomRange(0, 10 - 1) + 12;
                break;
            case 1:
                this.length = TextLayout.randomRange(0, 10 - 1) + 9;
                break;
            default:
                if (kind != 2) break;
                this.length = TextLayout.randomRange(0, 10 - 1) + 6;
                break;
        }
    }

}
