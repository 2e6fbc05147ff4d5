/*
 * Animates a non-player character from three images chosen by an NPC type number, played in a
 * four-step back-and-forth loop. The constructor picks the image set and sizes the sprite from its
 * first frame. advance2 steps the animation on a countdown timer, and paint draws the current
 * frame. setTilePosition and getOutline convert between 16-pixel tiles and pixel coordinates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NpcSprite extends AnimatedSprite2 {
  private byte frameIndex3;
  private byte frameTimer = 3;
  private Image[] frames3;
  private byte maxFrame;
  
  public NpcSprite(int npcType) {
    frames3 = new Image[3];
    // Many type numbers load an image set whose number in the path differs from the type. Types
    // 16, 20 and 21 share one set, as do 18, 22 and 23. Types not listed load no images.
    switch (npcType) {
      case 5:
        for (int f = 0; f < 3; f++)
					frames3[f] = ImageCache2.createImage("/res/fnpc/fnpc/2-" + f);
        break;
      case 8:
        for (int f = 0; f < 3; f++)
					frames3[f] = ImageCache2.createImage("/res/fnpc/fnpc/1-" + f);
        break;
      case 3:
        for (int f = 0; f < 3; f++)
          frames3[f] = ImageCache2.createImage("/res/fnpc/fnpc/4-" + f);
        break;
      case 4:
        for (int f = 0; f < 3; f++)
          frames3[f] = ImageCache2.createImage("/res/fnpc/fnpc/6-" + f);
        break;
      case 11:
        for (int f = 0; f < 3; f++)
          frames3[f] = ImageCache2.createImage("/res/fnpc/fnpc/11-" + f);
        break;
      case 12:
        for (int f = 0; f < 3; f++)
          frames3[f] = ImageCache2.createImage("/res/fnpc/fnpc/12-" + f);
        break;
      case 13:
        for (int f = 0; f < 3; f++)
          frames3[f] = ImageCache2.createImage("/res/fnpc/fnpc/14-" + f);
        break;
      case 6:
        for (int f = 0; f < 3; f++)
					frames3[f] = ImageCache2.createImage("/res/fnpc/fnpc/5-" + f);
        break;
      case 15:
        for (int f = 0; f < 3; f++)
          frames3[f] = ImageCache2.createImage("/res/fnpc/fnpc/18-" + f);
        break;
      case 7:
        for (int f = 0; f < 3; f++)
          frames3[f] = ImageCache2.createImage("/res/fnpc/fnpc/3-" + f);
        break;
      case 16:
      case 21:
      case 20:
        for (int f = 0; f < 3; f++)
          frames3[f] = ImageCache2.createImage("/res/fnpc/fnpc/19-" + f);
        break;
      case 19:
        for (int f = 0; f < 3; f++)
          frames3[f] = ImageCache2.createImage("/res/fnpc/fnpc/22-" + f);
        break;
      case 17:
        for (int f = 0; f < 3; f++)
          frames3[f] = ImageCache2.createImage("/res/fnpc/fnpc/20-" + f);
        break;
      case 18:
      case 23:
      case 22:
        for (int f = 0; f < 3; f++)
          frames3[f] = ImageCache2.createImage("/res/fnpc/fnpc/21-" + f);
        break;
      case 10:
        for (int f = 0; f < 3; f++)
          frames3[f] = ImageCache2.createImage("/res/fnpc/fnpc/10-" + f);
        break;
      case 64:
        for (int f = 0; f < 3; f++)
          frames3[f] = ImageCache2.createImage("/res/fnpc/fnpc/23-" + f);
        break;
			default :
				break;
		}
		
		setSizeFromImage(frames3[0]);
    // frameIndex3 runs from 0 to 3, indexing the four entries of frameOrder.
    maxFrame = 3;
  }

	// image shown for each animation step
	private byte[] frameOrder = {0, 1, 0, 2};
	
	public final void paint(Graphics g, int dx, int dy) {
		g.setClip(dx, dy, width, height);
		
		Image frame = frames3[frameOrder[frameIndex3]];
		// Anchor 33 is HCENTER|BOTTOM, so the frame is centered horizontally and rests on the
		// bottom edge of the sprite box.
		g.drawImage(frame, dx + (width >> 1), dy + this.height, 33);
	}

	public final void advance2() {
		// Because of the post-decrement, the check sees 3, 2, 1 and then 0 on successive calls.
		// The frame therefore advances on every fourth call, and a full four-step loop takes 16
		// calls.
		if (frameTimer-- == 0) {
      frameTimer = 3;
			frameIndex3++;
			if (frameIndex3 > maxFrame) {
				frameIndex3 = 0;
			}
		}
	}

  
  
  public final void setTilePosition(int tx, int ty) {
		// This centers the sprite on the tile horizontally and rests its bottom on the tile's
		// lower edge. For example, tile (2, 3) with a 24x40 sprite gives posX = 32+8-12 = 28 and
		// posY = 64-40 = 24.
		this.posX = (tx << 4) + 8 - (width >> 1);
		this.posY = ((ty + 1) << 4) - this.height;
	}

	// 16x16 box at the sprite's feet
	public final int[] getOutline() {
		// The values are in the order left, top, right, bottom. For an even-width sprite placed by
		// setTilePosition, this box is exactly its tile, for example (32, 48, 48, 64) for tile (2,
		// 3).
		return (new int[] {posX + (width >> 1) - 8, posY + height - 16, 
				posX + (width >> 1) + 8, posY + height});
	}
}
