/*
 * Draws and ages a list of SparkEmitter effects during battle. Callers queue effects with addText
 * or addIcon. Each render call draws every visible emitter that has finished and is not dead, then
 * runs update on every visible emitter. A second pass then drops the ones no longer visible. Icons
 * for icon effects are loaded once in the constructor and picked by the emitter's hitRight index.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import engineModule.Scene;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EffectLayer2 extends Scene
{
	    Vector effects;
	    private BattleScreen host;
	    private Image[] icons;

	    public EffectLayer2(BattleScreen host)
	    {
	        this.host = host;
	        this.effects = new Vector();
	        String[] iconPaths;
	        // The order of these paths matters: an emitter's hitRight value indexes the icons
	        // array, so it must stay in 0..4 for icon effects.
	        ImageCache2.loadImages(iconPaths = new String[] { "/res/battle/fy", "/res/battle/hd", "/res/battle/sm", "/res/battle/ql", "/res/battle/tb" });
	        this.icons = new Image[iconPaths.length];
	        for (int i = 0; i < this.icons.length; i++)
	            this.icons[i] = ImageCache2.getImage(iconPaths[i]);
	    }

	    public final void render(Graphics g)
	    {
	        SparkEmitter spark;
	        Enumeration allEffects = this.effects.elements();
	        while (allEffects.hasMoreElements())
	        {
	            // Drawing happens only between finished and dead, but update runs on every visible
	            // emitter, so the undrawn phases still advance; maxHp and maxMp serve as the draw
	            // position here.
	            if ((spark = (SparkEmitter)allEffects.nextElement()).visible)
	            {
	                if (spark.finished && !spark.dead)
	                {
	                    if (spark.hasLabel)
	                    {
	                        g.setColor(spark.kind);
	                        // The clip starts 20 px left of and 35 px above the point and allows
	                        // 20 px per character; anchor 17 is TOP|HCENTER.
	                        g.setClip(spark.maxHp - 20, spark.maxMp - 35, spark.label.length() * 20, 20);
	                        g.drawString(spark.label, spark.maxHp, spark.maxMp - 35, 17);
	                    }
	                    else if (spark.hitRight != -1)
	                    {
	                        // The clip matches the icon's bounds centred on the point, the same
	                        // box that anchor 3 (HCENTER|VCENTER) draws into.
	                        g.setClip(spark.maxHp - this.icons[spark.hitRight].getWidth() / 2, spark.maxMp - this.icons[spark.hitRight].getHeight() / 2, this.icons[spark.hitRight].getWidth(), this.icons[spark.hitRight].getHeight());
	                        g.drawImage(this.icons[spark.hitRight], spark.maxHp, spark.maxMp, 3);
	                    }
	                }
	                spark.update();
	            }
	        }

	        allEffects = this.effects.elements();
	        while (allEffects.hasMoreElements())
	        {
	                // Removal goes through indexOf, so the first entry holding that reference is
	                // taken out.
	                if (!(spark = (SparkEmitter)allEffects.nextElement()).visible)
	                    this.effects.removeElementAt(this.effects.indexOf(spark));
	        }
	    }

	    public final void addText(String text, int sX, int sY, int eX, int eY)
	    {
	        this.effects.addElement(new SparkEmitter(this.host, text, sX, sY, eX, eY));
	    }
	    /**
	     * dummy is not passed on; the third constructor argument is always 1.
	     */
	    public final void addIcon(int type, int hitRight, int dummy, int x, int y)
	    { 
	        this.effects.addElement(new SparkEmitter(this.host, type, hitRight, 1, x, y));
	    }   
}
