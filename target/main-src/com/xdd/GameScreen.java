/*
 * The SMS purchase screen: shows the item and the charge, sends it through PendingSmsWorker when
 * the player confirms, and tells the listener on leaving whether the item was paid.
 */
package com.xdd;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Charge;
import unnamed.PaymentService;
import unnamed.PendingSmsWorker;
import unnamed.RecordStorage;

public final class GameScreen extends Canvas {
	// A soft-key label the worker passes to keep the current label.
	private static final String KEEP = "文字不变";
	private Display display;
	private String itemKey;
	private int price;
	private String itemName;
	private String description;
	private Charge payment;
	private PendingSmsWorker worker;
	private ResultListener listener;
	private String left = "确定";
	private String right = "返回";
	private String title;
	private String text;
	private boolean failed;
	private boolean sending;
	private boolean confirmed;

	public GameScreen(Display display, String itemKey, int price, String itemName, String description) {
		this.display = display;
		this.itemKey = itemKey;
		this.price = price;
		this.itemName = itemName;
		this.description = description;
	}

	/**
	 * Resumes a saved record still short of the price; a finished or missing one starts a new
	 * charge.
	 */
	public final void show(ResultListener listener) {
		this.listener = listener;
		this.payment = RecordStorage.load(this.itemKey, this.price);
		if (this.payment == null || this.payment.version >= this.price) {
			this.payment = PaymentService.createCharge(this.itemKey, this.price);
		}
		this.worker = new PendingSmsWorker(this);
		this.display.setCurrent(this);
	}

	protected final void keyPressed(int keyCode) {
		if (this.worker.pending) {
			return;
		}
		if (keyCode == -6 && this.left.length() > 0) {
			this.confirmed = true;
			this.sending = true;
			this.text = null;
			this.worker.pending = true;
			this.repaint();
		} else if (keyCode == -7) {
			this.listener.applyPurchase(this.payment.version >= this.price);
		}
	}

	protected final void paint(Graphics g) {
		int y = g.getFont().getHeight() + 8;
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0XFFFFFF);
		g.drawString(this.itemName, this.getWidth() >> 1, 4, 17);
		if (!this.confirmed) {
			this.wrap(g, this.payment.description, this.wrap(g, this.description, y) + 8);
		} else if (this.text != null) {
			g.drawString(this.title, this.getWidth() >> 1, y, 17);
			g.setColor(this.failed ? 0XFF4040 : 0XFFFFFF);
			this.wrap(g, this.text, y + g.getFont().getHeight() + 8);
		} else if (this.sending) {
			this.wrap(g, "正在发送短信，请稍候……", y);
		}
		g.setColor(0XFFFFFF);
		g.drawString(this.left, 2, this.getHeight() - 2, 36);
		g.drawString(this.right, this.getWidth() - 2, this.getHeight() - 2, 40);
	}

	// Draws text in lines that fit the screen width; returns the y below the last line.
	private int wrap(Graphics g, String s, int y) {
		Font font = g.getFont();
		int start = 0;
		for (int i = 1; i <= s.length(); ++i) {
			if (i == s.length() || font.substringWidth(s, start, i + 1 - start) > this.getWidth() - 8) {
				g.drawSubstring(s, start, i - start, 4, y, 20);
				y += font.getHeight();
				start = i;
			}
		}
		return y;
	}

	public static Charge getPayment(GameScreen screen) {
		return screen.payment;
	}

	public static int getPrice(GameScreen screen) {
		return screen.price;
	}

	public static String getItemKey(GameScreen screen) {
		return screen.itemKey;
	}

	public static String getItemName(GameScreen screen) {
		return screen.itemName;
	}

	public static void setSoftKeys(GameScreen screen, String left, String right) {
		if (!KEEP.equals(left)) {
			screen.left = left;
		}
		if (!KEEP.equals(right)) {
			screen.right = right;
		}
		screen.repaint();
	}

	public static void showMessage(GameScreen screen, String title, String text, boolean failed) {
		screen.title = title;
		screen.text = text;
		screen.failed = failed;
		screen.repaint();
	}

	public static void setSending(GameScreen screen, boolean sending) {
		screen.sending = sending;
		screen.repaint();
	}

	public static void setConfirmed(GameScreen screen, boolean confirmed) {
		screen.confirmed = confirmed;
		screen.repaint();
	}
}
