package engineModule;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏场景
 */
public abstract class Scene {

	/**
	 * Non-null while this scene waits to start. The stack then paints and updates the parent
	 * instead and ignores input; DisposeThread clears it.
	 */
	Scene parent;

	/**
	 * 根场景
	 */
	public Scene() {
	}

	/**
	 * 子场景
	 */
	public Scene(Scene parent) {
		this.parent = parent;
	}

	/**
	 * 场景显示出来的事件，子类可覆盖
	 */
	public void onShow() {
	}

	/**
	 * 场景被移除时的事件，子类可覆盖
	 */
	public void onHide() {
	}

	/**
	 * 场景发出消息时的事件，子类可覆盖
	 * 
	 * @param message 消息字符串
	 */
	public void onMessage(String message) {
	}

	/**
	 * 场景需要更新时的事件，子类可覆盖
	 */
	public void onUpdate() {
	}

	/**
	 * 场景绘制时的事件，子类可覆盖
	 */
	public void onPaint(Graphics g) {
	}

	/**
	 * 场景按键按下的事件，子类可覆盖
	 */
	public void onKeyPressed(int keyCode) {
	}

	/**
	 * 场景按键抬起的事件，子类可覆盖
	 */
	public void onKeyReleased(int keyCode) {
	}

	/**
	 * 场景点击按下的事件，子类可覆盖
	 */
	public void onPointerPressed(int x, int y) {
	}
}
