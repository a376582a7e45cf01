/*
 * Runs SMS purchases end to end: a scene's confirm key opens a GameScreen, the left soft key sends
 * the message, and the test then reads back what was sent and which settings and records were
 * written. Connection's static paid flag chooses whether a send counts as paid, and its lastText
 * and lastAddress hold the last message sent. setUp clears paid before each test, and tearDown
 * puts Globals.fairyMax back to 6, the party size the unpaid test expects. buy drives one
 * purchase, shopAt picks a shop row and recruitUntilFull measures how large the party may grow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import com.xdd.GameScreen;

import engineModule.Display2;
import engineModule.Emulator;
import engineModule.Scene;

/** SMS purchases against the billing stand-in (stubs/), which answers unpaid unless a test sets paid. */
public class PaymentTest {
	/**
	 * Static because buy, a static method, polls it from its anonymous Condition.
	 */
	private static Display display;

	@Before
	public void setUp() throws Exception {
		Emulator.start();
		display = Display.getDisplay(Emulator.midlet);
		Connection.paid = false;
	}

	@After
	public void tearDown() {
		Globals.fairyMax = 6;
	}

	/** Opens the purchase from the scene's confirm key, sends on the left soft key, then leaves on the right. */
	private static GameScreen buy(Scene scene) throws Exception {
		scene.onKeyPressed(4096);
		// The GameScreen is shown asynchronously, so buy polls for it rather than reading it at
		// once.
		Emulator.await(new Emulator.Condition() { public boolean holds() { return display.getCurrent() instanceof GameScreen; } });
		GameScreen screen = (GameScreen) display.getCurrent();
		// Canvas.keyPressed is protected, so it is called by reflection to press keys on the
		// screen directly.
		Method key = Canvas.class.getDeclaredMethod("keyPressed", new Class[] {int.class});
		key.setAccessible(true);
		Connection.lastText = null;
		// lastText is cleared first so that the wait below sees only this send; -6 is the left
		// soft key.
		key.invoke(screen, new Object[] {new Integer(-6)});
		Emulator.await(new Emulator.Condition() { public boolean holds() { return Connection.lastText != null; } });
		Thread.sleep(500);
		key.invoke(screen, new Object[] {new Integer(-7)});
		// A blank Canvas is made current so the next buy's wait sees a new GameScreen and not this
		// finished one.
		Display2.setCurrent(new Canvas() {
			protected void paint(javax.microedition.lcdui.Graphics g) {
			}
		});
		Thread.sleep(50);
		return screen;
	}

	/** Takes spirits from a keeper until it says the party is full; the party's size then. */
	private static int recruitUntilFull(PlayerCharacter hero) throws Exception {
		// A keeper offering spirit 42; nine FIRE presses are more than the free places, so the
		// keeper's note ends on a full party.
		Recruit keeper = new Recruit(hero, new byte[] {42});
		Emulator.Stack stack = new Emulator.Stack(keeper);
		Emulator.frames(stack, 20);
		for (int i = 0; i < 9; i++) {
			Emulator.press(stack, 32768);
		}
		assertEquals("精灵已满！", Emulator.get(Recruit.class, keeper, "note"));
		return hero.roster().size();
	}

	private static ShopMenu shopAt(PlayerCharacter hero, int item) {
		ShopMenu shop = new ShopMenu(hero);
		shop.onShow();
		// 131072 is DOWN: item presses move the cursor to shop row item.
		for (int i = 0; i < item; i++) {
			shop.onKeyPressed(131072);
		}
		return shop;
	}

	@Test
	public void unpaidShopPurchaseGrantsNothing() throws Exception {
		PlayerCharacter hero = new PlayerCharacter(0);
		buy(shopAt(hero, 7));
		assertEquals("pk008_game_web", Connection.lastText);
		// Unpaid, the message is still sent, but the party stays at 6 and no fairymax or getitem
		// setting or record 008 is written.
		assertEquals(6, recruitUntilFull(hero));
		assertFalse(Settings.exists("fairymax"));
		assertFalse(Settings.exists("getitem"));
		assertNull(RecordStorage.load("008", 2));
	}

	@Test
	public void paidShopPurchasesGrantAndWriteFlags() throws Exception {
		Connection.paid = true;
		PlayerCharacter hero = new PlayerCharacter(0);
		buy(shopAt(hero, 7));
		buy(shopAt(hero, 6));
		// Paid, row 7 raises the party limit to 8 and row 6 sets mode and movespeed to 8; both set
		// their getitem flag and record 008 ends at version 2.
		assertEquals(8, recruitUntilFull(hero));
		assertEquals(8, Settings.load("fairymax", 0, 1));
		assertEquals(8, hero.getMode());
		assertEquals(8, Settings.load("movespeed", 0, 1));
		byte[] flags = Settings.load("getitem", new byte[8], 1);
		assertEquals(1, flags[6]);
		assertEquals(1, flags[7]);
		assertEquals(2, RecordStorage.load("008", 2).version);
	}

	@Test
	public void unlockWritesActiveOnlyWhenPaid() throws Exception {
		MenuScreen2 offer = new MenuScreen2(new PlayerCharacter(0));
		// The Stack gives the offer a scene stack to run in; buy still sends its keys straight to
		// the scene.
		new Emulator.Stack(offer);
		buy(offer);
		assertFalse(Settings.exists("active"));
		Connection.paid = true;
		buy(offer);
		assertTrue(Settings.exists("active"));
	}

	@Test
	public void interruptedPurchaseResumesFromItsRecord() throws Exception {
		// A Charge saved with one of its two messages sent; buying row 0 resumes it and sends its
		// key text to the confirm number.
		Charge saved = new Charge();
		saved.price = 2;
		saved.confirmText = "222";
		saved.key = "second";
		saved.firstNumber = "111";
		saved.firstContent = "first";
		saved.firstSentTime = 1;
		saved.sentCount = 1;
		RecordStorage.save(saved, "001", 2);
		buy(shopAt(new PlayerCharacter(0), 0));
		assertEquals("second", Connection.lastText);
		assertEquals("sms://222", Connection.lastAddress);
	}
}
