/*
 * Calls GameCanvas makes into the active screen: mapKey masks, per-frame tick and render, and
 * pause.
 */
package engineModule;

import javax.microedition.lcdui.Graphics;

/**
 * 场景指令
 *
 */
public interface GameHandler {

	void pause();

	void onKeyPressed(int keyCode);

	void onKeyReleased(int keyCode);

	void render(Graphics g);

	void tick();

	void onPointerPressed(int x, int y);
}
