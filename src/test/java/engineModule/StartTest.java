/*
 * Runs the whole game in a separate MicroEmulator headless process against a licence server
 * started from stubs/LicenceServer.java on port 19999. A temporary JAD points the game at that
 * server. The test collects everything the game prints until it quits and passes if a given
 * message appears. The server process is destroyed even when the test fails.
 */
package engineModule;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

import org.junit.Test;

public class StartTest {

	/** Starts the game as a player does (MIDlet in MicroEmulator, licence stand-in running). */
	@Test(timeout = 60000)
	public void theLicenceStandInRefusesAndTheGameEnds() throws Exception {
		Process server = new ProcessBuilder("java", "stubs/LicenceServer.java", "19999").start();
		try {
			// Blocks until the server prints its first byte, so the game is started only after the
			// server has produced output.
			server.getInputStream().read();
			File jad = File.createTempFile("game", ".jad");
			FileWriter w = new FileWriter(jad);
			w.write("MIDlet-1: Game,,engineModule.MainMIDlet\nMIDlet-Name: Game\nMIDlet-Vendor: game\nMIDlet-Version: 1.2.0\n"
					+ "Licence-Server: socket://127.0.0.1:19999\n");
			w.close();
			Process game = new ProcessBuilder("java", "-Djava.awt.headless=true", "-Dfile.encoding=UTF-8",
					"-Dsun.stdout.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "org.microemu.app.Headless",
					"--quit", "engineModule.MainMIDlet", "--propertiesjad", jad.getPath()).redirectErrorStream(true).start();
			InputStream in = game.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until the game closes its output, which also keeps the pipe drained so the
			// game cannot stall on a full buffer.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			game.waitFor();
			String log = out.toString("UTF-8");
			assertTrue(log, log.indexOf("\u901a\u4fe1\u53e3\u4ee4\u9519") >= 0);
		} finally {
			server.destroy();
		}
	}
}
