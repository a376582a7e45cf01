package engineModule;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DisplayTest {
	@Test
	public void smoke() throws Exception {
		Emulator.start();
		Image i = Image.createImage(10, 10);
		i.getGraphics().fillRect(0, 0, 5, 5);
		javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("x", true);
		rs.addRecord(new byte[] {1}, 0, 1);
		assertEquals(1, rs.getNumRecords());
		assertEquals(true, Display2.fontHeight > 0);
	}
}
