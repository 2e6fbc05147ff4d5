/*
 * Keeps scenes as a stack of layers, each layer a Vector of scenes. Only the top layer is ticked
 * and rendered, and only the last scene started or pushed receives keys. All state is static: the
 * constructor and reset start over with one layer. changeScene, pushScene and replaceLayer grow or
 * shrink the stack and layers. A scene with a delegate is still loading on a SceneTransition
 * thread; until that clears, its delegate renders and ticks in its place and keys are dropped.
 */
package engineModule;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 操作多层场景
 *
 */
public abstract class SceneManager implements GameHandler {

	/**
	 * Each element is a layer Vector; the last is normally currentLayer.
	 */
	private static Vector sceneStack;
	private static Vector currentLayer;
	private static Scene currentScene;

	private static Image background;
	/**
	 * Stack size when the background was created; popping back to this depth discards it.
	 */
	private static int baseDepth;

	/**
	 * 创建场景管理器
	 * 
	 * @param scene
	 */
	public SceneManager(Scene scene) {

		// Earlier scenes in the static stack are dropped here without being unloaded.
		sceneStack = new Vector();
		startLayer(scene);
	}

	/**
	 * 清空所有场景
	 * 
	 */
	public static final void reset(Scene newScene) {

		// Unloads every scene of every layer, bottom layer first, before rebuilding the stack.
		for (Enumeration elements = sceneStack.elements(); elements
				.hasMoreElements();) {

			for (Enumeration elements2 = ((Vector) elements
					.nextElement()).elements(); elements2.hasMoreElements();)
				((Scene) elements2.nextElement()).unload();
		}
		sceneStack = null;
		currentLayer = null;

		System.gc();

		sceneStack = new Vector();
		startLayer(newScene);
	}

	/**
	 * 切换场景层
	 * 
	 * @param newScene
	 */
	public static final void replaceLayer(Scene newScene) {

		for (Enumeration elements = currentLayer.elements(); elements
				.hasMoreElements();)
			((Scene) elements.nextElement()).unload();

		sceneStack.removeElement(currentLayer);
		currentLayer = null;

		System.gc();

		startLayer(newScene);
	}

	/**
	 * 打开新的场景
	 * 
	 * @param scene
	 */
	private static final void startLayer(Scene scene) {

		currentLayer = new Vector();
		currentLayer.addElement(scene);
		sceneStack.addElement(currentLayer);

		// initScene runs before currentScene is set; a delegate scene loads on its own thread, so
		// this returns at once.
		initScene(scene);
		currentScene = scene;
	}

	/**
	 * 切换当前场景
	 * 
	 * @param newScene
	 */
	public static final void changeScene(Scene newScene) {

		Scene scene;
		if (newScene != null) {
			// With a background image, the covered layer is drawn into it, via the delegate for
			// scenes still loading, so it stays visible behind the new layer. The covered layer
			// stays on the stack and is not unloaded.
			if (background != null) {

				for (Enumeration elements = currentLayer.elements(); elements
						.hasMoreElements();)
					if ((scene = (Scene) elements.nextElement()).delegate == null) {

						Graphics graphics = background.getGraphics();
						graphics.setFont(GameCanvas.font);
						scene.render(graphics);
					} else
						scene.delegate.render(background.getGraphics());
			}
			currentLayer = null;
			startLayer(newScene);
			return;
		}
		// A null argument pops and unloads the top layer but never the last one. E.g. with
		// baseDepth 1 and two layers, popping leaves size 1 <= 1 and the background is dropped.
		if (sceneStack.size() > 1) {

			for (Enumeration elements = currentLayer.elements(); elements
					.hasMoreElements();)
				((Scene) elements.nextElement()).unload();

			sceneStack.removeElement(currentLayer);

			if (sceneStack.size() <= baseDepth)
				background = null;

			System.gc();

			currentScene = (Scene) (currentLayer = (Vector) sceneStack
					.lastElement()).lastElement();
		}
	}

	/**
	 * 在当前场景层中压入新场景，参数为空时弹出最上层场景
	 * 
	 * @param newScene
	 */
	public static final void pushScene(Scene newScene) {

		if (newScene != null) {

			currentLayer.addElement(newScene);
			initScene(newScene);
			currentScene = newScene;
			return;
		}
		// Pops only while the layer keeps more than one scene, so its first scene is never removed
		// here.
		if (currentLayer.size() > 1) {

			Scene scene = (Scene) currentLayer.lastElement();
			scene.unload();
			currentLayer.removeElement(scene);

			System.gc();
			currentScene = (Scene) currentLayer.lastElement();
		}
	}

	/**
	 * 启动新场景
	 * 
	 * @param scene
	 */
	private static final void initScene(Scene scene) {

		// Scenes without a delegate load synchronously on the caller's thread.
		if (scene.delegate == null) {

			scene.load();
			return;
		}
		new SceneTransition(scene).start();
	}

	public final void render(Graphics g) {

		Scene scene;
		if (background != null) {

			// Background first, then each scene of the top layer in order, so later scenes paint
			// over earlier ones.
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		for (Enumeration elements = currentLayer.elements(); elements
				.hasMoreElements();) {

			if ((scene = (Scene) elements.nextElement()).delegate == null) {

				scene.render(g);
			} else
				scene.delegate.render(g);
		}
	}

	public final void onPointerPressed(int x, int y) {

	}

	public final void onKeyPressed(int keyCode) {

		// Keys are dropped while the current scene is still loading.
		if (currentScene.delegate == null) {
			currentScene.onKeyPressed(keyCode);
		}
	}

	public final void onKeyReleased(int keyCode) {

		if (currentScene.delegate == null) {
			currentScene.onKeyReleased(keyCode);
		}
	}

	/**
	 * 设置需要还原的分层图
	 * 
	 * @param layerWidth
	 * @param layerHeight
	 */
	public static final void setBackground(int layerWidth, int layerHeight) {

		background = null;
		// Passing 0, 0 just clears the background; Image.createImage throws if only one dimension
		// is positive.
		if (layerWidth > 0 || layerHeight > 0) {

			background = Image.createImage(layerWidth, layerHeight);
			baseDepth = sceneStack.size();
		}
	}

	public final void tick() {

		Scene scene;
		for (Enumeration elements = currentLayer.elements(); elements
				.hasMoreElements();) {

			if ((scene = (Scene) elements.nextElement()).delegate == null) {

				scene.tick();
			} else
				scene.delegate.tick();
		}
	}

	public abstract void pause();
}
