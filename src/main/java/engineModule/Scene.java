package engineModule;

import javax.microedition.lcdui.Graphics;

/**
 * 场景
 *
 */
public abstract class Scene {

	/**
	 * While non-null, the scene is still loading in SceneTransition and this scene is drawn and
	 * ticked in its place; key events are withheld.
	 */
	Scene delegate;

	public Scene() {
	}

	public Scene(Scene newDelegate) {

		this.delegate = newDelegate;
	}

	/**
	 * 加载场景
	 * 
	 */
	public void load() {
	}

	/**
	 * 卸载场景
	 * 
	 */
	public void unload() {
	}

	/**
	 * 处理按键按下事件
	 * 
	 * @param keyCode
	 */
	public void onKeyPressed(int keyCode) {
	}

	/**
	 * 处理按键释放事件
	 * 
	 * @param keyCode
	 */
	public void onKeyReleased(int keyCode) {
	}

	/**
	 * 绘制场景
	 * 
	 * @param g
	 */
	public void render(Graphics g) {
	}

	/**
	 * 处理菜单命令
	 * 
	 * @param cmd
	 */
	public void onCommand(String cmd) {
	}

	/**
	 * 处理时序任务
	 * 
	 */
	public void tick() {
	}
}
