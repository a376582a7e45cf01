/*
 * Starts a child scene on its own thread by showing it, then hiding and detaching its parent.
 */
package engineModule;

final class DisposeThread extends Thread {

    private Scene scene;


    DisposeThread(Scene scene) {
        this.scene = scene;
    }

	public final void run() {
		scene.onShow();
		scene.parent.onHide();
		// Once this is null, SceneStack sends input, paint and update straight to this scene
		// instead of routing them to its parent.
		scene.parent = null;
		System.gc();
	}
}
