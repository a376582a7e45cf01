/*
 * Splash screen that first gates startup, then shows a sequence of logos read from one stream.
 * Without the logo resource, it checks a long read from a socket at the Licence-Server address
 * against a value derived from the clock. With the resource, it checks a version string, guards
 * against the clock moving backwards, checks an expiry time and reads the screen geometry. Any
 * failed check closes the app. Afterwards, update, a pointer press or key 4096 loads the next
 * logo, and end of stream moves to TitleScene.
 */
package engineModule;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Settings;
import unnamed.TitleScene;

/**
 * 闪屏动画
 */
public final class SplashScreen implements Screenable {

	/**
	 * 闪屏显示时间
	 */
	private int delayMs = 2000;
	private int bgColor;
	/**
	 * Stays null on the socket path, so update goes straight to TitleScene.
	 */
	private DataReader reader;
	/**
	 * 闪屏图片
	 */
	private Image logo;
	/**
	 * Starts at 0, so the first update after construction loads the first logo at once.
	 */
	private long shownAt;

	public SplashScreen(MIDlet app) {
		InputStream stream;
		if ((stream = this.getClass().getResourceAsStream("/res/logo.png")) == null) {
			// 没有闪屏资源时，向服务器校验通信口令
			try {
				// A connection that is not a SocketConnection fails the cast and is handled like a
				// failed connection.
				InputConnection connection = (SocketConnection) Connector.open(app.getAppProperty("Licence-Server"));
				DataReader conn = new DataReader(connection.openInputStream());
				// The expected value is the clock in milliseconds shifted right by 16, plus
				// frameInterval. Example: at 131072 ms the shift gives 2.
				if (conn.readLong() != (System.currentTimeMillis() >> 16) + Display2.frameInterval) {
					System.out.println("通信口令错");
					app.notifyDestroyed();
				} else {
					System.out.println("成功连接服务器");
				}
			} catch (Exception e) {
				System.out.println("未能连接服务器");
				app.notifyDestroyed();
			}
		} else {
			try {
				this.reader = new DataReader(stream);
				String reade = this.reader.readUTF();
				// The version string must match exactly.
				if (reade.equals("1.2.0")) {
					// A stored launch time not earlier than now means the clock went back since
					// the last launch.
					boolean clockRolledBack = Settings.exists("accredit") && Settings.load("accredit", System.currentTimeMillis(), 1) >= System.currentTimeMillis();
					if (clockRolledBack) {
						System.out.println("回调系统时间");
						app.notifyDestroyed();
					} else if (System.currentTimeMillis() < this.reader.readLong()) {
						// Records this launch time for the next launch's rollback check.
						Settings.save("accredit", System.currentTimeMillis(), 1);
						Display2.width = this.reader.readShort();
						Display2.height = this.reader.readShort();
						Display2.offsetX = this.reader.readByte();
						Display2.offsetY = this.reader.readByte();
					} else {
						System.out.println("授权过期");
						app.notifyDestroyed();
					}
				} else {
					System.out.println("<logo.key>与引擎版本不匹配");
					app.notifyDestroyed();
				}
			} catch (Exception e) {
				System.out.println("载入启动键" + e.toString());
				app.notifyDestroyed();
			}
		}

	}

	/**
	 * Reads one logo entry: int colour, int byte length, then the image bytes.
	 */
	private void loadLogo(DataReader source) {
		// The previous logo is released before the next image is allocated.
		this.logo = null;
		System.gc();

		try {
			this.bgColor = source.readInt();
			DataInputStream input = source;
			byte[] data = new byte[source.readInt()];
			input.readFully(data, 0, data.length);
			this.logo = Image.createImage(data, 0, data.length);
		} catch (EOFException e) {
			try {
				source.close();
			} catch (Exception closeError) {
			}

			Display2.setScene(new TitleScene());
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		// Reset even after a failed read, so the display delay restarts each time.
		this.shownAt = System.currentTimeMillis();
	}

	public final void init() {
	}

	public final void paint(Graphics g) {
		if (this.logo != null) {
			g.setColor(this.bgColor);
			g.fillRect(0, 0, Display2.width, Display2.height);
			// Anchor 3 is HCENTER|VCENTER, which centres the logo on the screen.
			g.drawImage(this.logo, Display2.width >> 1, Display2.height >> 1, 3);
		}

	}

	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		case 4096:
			// 显示下一张闪屏图片
			this.loadLogo(this.reader);
			return;
		case 8192:
			Display2.setScene(new TitleScene());
		default:
		}
	}

	public final void keyReleased(int keyCode) {
	}

	public final void pointerPressed(int x, int y) {
		this.loadLogo(this.reader);
	}

	public final void update() {
		// Example: with delayMs 2000 and shownAt 10000, the next logo loads once the clock passes
		// 12000.
		if (System.currentTimeMillis() - this.delayMs > this.shownAt) {
			if (this.reader != null) {
				this.loadLogo(this.reader);
			} else {
				Display2.setScene(new TitleScene());
			}
		}

	}
}
