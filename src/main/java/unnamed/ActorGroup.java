/*
 * Builds a group entity on EntityStats: the constructor keeps the parent layer, the label and the
 * values array, narrows HP, MP and the horizontal offset to short, and preloads the image named by
 * the label.
 */
package unnamed;

// A group of actors that extends EntityStats.
public final class ActorGroup extends EntityStats
{
    SpriteLayer parent; // Reference to the SpriteLayer.
    EntityStats[] children; // Child entities.
    int[] values;
    String label;

    public ActorGroup(final SpriteLayer parent, final String label, final int maxHp, final int maxMp, final int offsetX, final int maxAp, final int maxDp, final int maxMdp, final int[] values)
    {
        this.parent = parent;
        this.maxHp = (short) maxHp;
        this.maxMp = (short) maxMp;
        this.mapX = (short) offsetX;
        this.tileX = 4;
        this.label = label;
        ImageCache2.loadImage(this.label);
        // There are always five child slots, each a fresh EntityStats, so no slot is null after
        // construction.
        this.children = new EntityStats[5];
        this.values = values;
        this.visible = true;

        for (int i = 0; i < this.children.length; i++)
        {
            this.children[i] = new EntityStats();
        }
    }
}
