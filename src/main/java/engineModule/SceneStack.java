/*
 * Keeps the scene hierarchy in static state as a Vector of layers, each layer being a Vector of
 * scenes. scenes is the top layer and current is its top scene. switchTo pushes or pops whole
 * layers, pushScene pushes or pops scenes within the top layer, replace swaps the top layer and
 * resetTo rebuilds everything. Input reaches only current, while paint and update walk every scene
 * of the top layer. The constructor must run before any static method because it creates stacks.
 */
package engineModule;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SceneStack implements Screenable {

	/**
	 * The top layer. It is always the Vector that enter added last, or the layer restored by a
	 * pop.
	 */
	private static Vector scenes;
	private static Scene current;
	private static Vector stacks;
	/**
	 * Layer count recorded by createBackground. Popping down to this count drops the background.
	 */
	private static int limit;
	/**
	 * Snapshot of lower layers that paint draws behind the top layer.
	 */
	private static Image background;

	/**
	 * Each construction discards any earlier layers and starts over with this one root layer.
	 */
	public SceneStack(Scene stack) {
		stacks = new Vector();
		enter(stack);
	}

	/**
	 * Hides every scene in every layer, bottom layer first, before discarding them all.
	 */
	public static final void resetTo(Scene scene) {
		Enumeration stackEnum = stacks.elements();

		while (stackEnum.hasMoreElements()) {
			Vector stack;
			Enumeration sceneEnum = (stack = (Vector) stackEnum.nextElement()).elements();

			while (sceneEnum.hasMoreElements()) {
				Scene item;
				(item = (Scene) sceneEnum.nextElement()).onHide();
			}
		}

		// The references are dropped before gc so the hidden scenes can be collected before the
		// new layer is built.
		SceneStack.stacks = null;
		SceneStack.scenes = null;
		System.gc();
		SceneStack.stacks = new Vector();
		enter(scene);
	}

	/**
	 * Hides each scene of the top layer, removes that layer and enters the new scene as a fresh
	 * top layer. The background and limit are left as they are.
	 */
	public static final void replace(Scene scene) {
		Enumeration sceneEnum = scenes.elements();

		while (sceneEnum.hasMoreElements()) {
			Scene item;
			(item = (Scene) sceneEnum.nextElement()).onHide();
		}

		stacks.removeElement(scenes);
		scenes = null;
		System.gc();
		enter(scene);
	}

	/**
	 * The layer is registered before start, so a child's DisposeThread already finds it in place.
	 * current is set after start returns.
	 */
	private static final void enter(Scene scene) {
		scenes = new Vector();
		scenes.addElement(scene);
		stacks.addElement(scenes);
		start(scene);
		current = scene;
	}

	/**
	 * 传入 null 时关闭当前场景栈并返回上一层
	 */
    public static final void switchTo(Scene scene) {
		if (scene == null) {
			// The last remaining layer is never popped, so a null request with one layer does
			// nothing.
			if (stacks.size() > 1) {
				Enumeration sceneEnum = scenes.elements();

				while (sceneEnum.hasMoreElements()) {
					Scene item;
					(item = (Scene) sceneEnum.nextElement()).onHide();
				}

				stacks.removeElement(scenes);
				// Example: createBackground with 2 layers sets limit to 2. switchTo then makes 3
				// layers, and a pop back to 2 clears the background.
				if (stacks.size() <= limit) {
					background = null;
				}

				System.gc();
				// Restores both the layer reference and current from the new top layer.
				current = (Scene) (scenes = (Vector) stacks.lastElement()).lastElement();
			}
		} else {
			Graphics graphics;
			// With a background present, the outgoing layer is painted onto it before the new
			// layer covers it. Children paint through their parents, as in paint.
			if (background != null) {
				Enumeration sceneEnum = scenes.elements();

				while (sceneEnum.hasMoreElements()) {
					Scene item;
					Scene parent;
					if ((parent = (item = (Scene) sceneEnum.nextElement()).parent) == null) {
						(graphics = background.getGraphics()).setFont(Display2.font);
						item.onPaint(graphics);
					} else {
						parent.onPaint(background.getGraphics());
					}
				}
			}

			// The outgoing layer stays in stacks. Only the direct reference is dropped before
			// enter replaces it.
			scenes = null;
			enter(scene);
		}
	}

	/** The scene on top of the top layer, the one that takes the keys. */
	public static final Scene top() {
		return current;
	}

	public abstract void init();

	/**
	 * Keys are ignored while current is still a child whose start thread has not finished.
	 */
	public final void keyPressed(int keyCode) {
		if (current.parent == null) {
			current.onKeyPressed(keyCode);
		}
	}

	public final void keyReleased(int keyCode) {
		if (current.parent == null) {
			current.onKeyReleased(keyCode);
		}
	}

	/**
	 * 传入 null 时弹出栈顶场景
	 */
	public static final void pushScene(Scene scene) {
		if (scene == null) {
			// The bottom scene of a layer is never popped, so a null request on a one-scene layer
			// does nothing.
			if (scenes.size() > 1) {
				(scene = (Scene) scenes.lastElement()).onHide();
				scenes.removeElement(scene);
				System.gc();
				current = (Scene) scenes.lastElement();
			}
		} else {
			scenes.addElement(scene);
			start(scene);
			current = scene;
		}
	}

	/**
	 * Root scenes are shown synchronously. A child is shown on a DisposeThread, which then hides
	 * its parent, so the caller does not wait.
	 */
	private static final void start(Scene scene) {
		if (scene.parent == null) {
			scene.onShow();
		} else {
			new DisposeThread(scene).start();
		}
	}

	public final void paint(Graphics g) {
		if (background != null) {
			// Anchor 20 is TOP|LEFT, so the snapshot covers the screen from the origin.
			g.drawImage(background, 0, 0, 20);
		}

		// Only the top layer is painted live. Lower layers appear only through the background.
		Vector layer = scenes;
		Graphics target = g;
		Scene item;
		// Read once: the child's start thread may clear it at any time.
		Scene parent;
		Enumeration sceneEnum = layer.elements();

		while (sceneEnum.hasMoreElements()) {
			// A child still linked to its parent paints the parent instead of itself.
			if ((parent = (item = (Scene) sceneEnum.nextElement()).parent) == null) {
				item.onPaint(target);
			} else {
				parent.onPaint(target);
			}
		}

	}

	public final void pointerPressed(int x, int y) {
		if (current.parent == null) {
			current.onPointerPressed(x, y);
		}
	}

	public static final void createBackground(int width, int height) {
		background = null;
		// Passing zero for both sizes just clears the background.
		if (width > 0 || height > 0) {
			background = Image.createImage(width, height);
			// Records how many layers the snapshot belongs to, for the pop check in switchTo.
			limit = stacks.size();
		}

	}

	/**
	 * Updates every scene of the top layer, bottom to top. Children still starting update their
	 * parent instead.
	 */
	public final void update() {
		Enumeration sceneEnum = scenes.elements();

		while (sceneEnum.hasMoreElements()) {
			Scene item;
			Scene parent;
			if ((parent = (item = (Scene) sceneEnum.nextElement()).parent) == null) {
				item.onUpdate();
			} else {
				parent.onUpdate();
			}
		}

	}
}
