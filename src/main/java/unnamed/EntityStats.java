/*
 * Plain public holder of short stats and positions plus several boolean flags. The constructor
 * sets nothing, so every field starts at zero or false, flipped included.
 */
package unnamed;

public class EntityStats {
    public short maxHp;
    public short maxMp;
    public short level;
    public short exp;
    public short attack;
    public short defense;
    public short speedStat;
    public short tileX;
    public short tileY;
    public short frameW;
    public short frameH;
    public short drawX;
    public short drawY;
    public short hitLeft;
    public short hitTop;
    public short hitRight;
    public short hitBottom;
    public short mapX;
    public short mapY;
    public boolean visible;
    public boolean active;
    public boolean flipped = false;
    public short layer;
    public boolean dead;
    
    public EntityStats() {
        
    }
}
