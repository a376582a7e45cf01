/*
 * Checks that Settings stores values by name and record number: a name can hold a long in record 1
 * and a byte array in record 2 at once, and a missing name or record reads back as the default
 * passed in.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import engineModule.Emulator;

public class SettingsTest {

	@Test
	public void valuesKeepTheirRecordNumbersAndMissingOnesReadAsDefaults() {
		Emulator.start();
		assertFalse(Settings.exists("game1"));
		assertEquals(7L, Settings.load("game1", 7L, 1));
		assertEquals(null, Settings.load("game1", (byte[]) null, 2));
		Settings.save("game1", new byte[] {4, 5}, 2);
		Settings.save("game1", 123456789012L, 1);
		Settings.save("fairymax", (byte) 8, 1);
		assertTrue(Settings.exists("game1"));
		assertEquals(123456789012L, Settings.load("game1", 0L, 1));
		assertArrayEquals(new byte[] {4, 5}, Settings.load("game1", (byte[]) null, 2));
		assertEquals(8, Settings.load("fairymax", 0, 1));
		// Record 2 of fairymax was never written, so the default 3 comes back.
		assertEquals(3, Settings.load("fairymax", 3, 2));
	}
}
