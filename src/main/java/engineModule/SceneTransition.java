package engineModule;

/**
 *  多线程转场
 *
 */
final class SceneTransition extends Thread {

	private Scene scene;

	/**
	 * 在后台加载新场景，完成后卸载旧场景
	 * 
	 * @param scene
	 */
	SceneTransition(Scene scene) {

		this.scene = scene;
	}

	public final void run() {

		scene.load();
		scene.delegate.unload();
		// Clearing delegate last means render, tick and keys move to the scene only after both
		// load and unload finish.
		scene.delegate = null;
		System.gc();
	}
}
