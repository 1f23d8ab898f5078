/*
 * Writes a small VICAR terrain image and checks TerrainLabelSettingsExtractor on it three ways.
 * Its main, run in a child JVM, prints one line per classifier entry. The constructor reads the
 * classifier version from a local path. The same file's name array is read over HTTP after a
 * gateway login. The test ends with the command line's failures, which are no argument and a
 * directory given instead of a file.
 */
package jpl.mipl.mars.viewer.image;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jpl.mipl.mars.viewer.security.CredentialManager;
import jpl.mipl.mars.viewer.security.TestGateway;
import stubs.gateway.GatewayServer;

public class TerrainLabelSettingsExtractorTest {

	/**
	 * Starts TerrainLabelSettingsExtractor's main in a new JVM with this JVM's class path and
	 * waits for it to end, so callers can call exitValue() without it throwing and then read the
	 * finished process's output streams.
	 */
	static Process run(String... args) throws Exception {
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = TerrainLabelSettingsExtractor.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).start();
		p.waitFor();
		return p;
	}

	@Test
	void printsTerrainClassesFromVicarLabel(@TempDir Path dir) throws Exception {
		// NL=2 lines of NS=4 one-byte samples in one band need exactly the 8 pixel bytes written
		// after the label. The doubled and tripled underscores in the names come out as single
		// spaces in the expected output (LOOSE__SAND prints as LOOSE SAND).
		StringBuilder label = new StringBuilder("LBLSIZE=400 FORMAT='BYTE' TYPE='IMAGE' ORG='BSQ' NL=2 NS=4 NB=1 "
				+ "RECSIZE=4 CLASSIFIER_VERSION='V2.1' CLASSIFIER_LABEL_INDEX=(1,2,3) "
				+ "CLASSIFIER_LABEL_INDEX_NAME=('SMOOTH','LOOSE__SAND','BIG___ROCK') "
				+ "CLASSIFIER_LABEL_HUE=('#FF0000','#00FF00','#0000FF')");
		// Pads with spaces to exactly LBLSIZE=400 bytes, so the pixel data starts at byte 400.
		while (label.length() < 400) {
			label.append(' ');
		}
		Path image = dir.resolve("NLB_0100_TER_V2.VIC");
		// ISO_8859_1 turns each char into one byte, so the escapes \1 to \3 become the pixel
		// values 1 to 3.
		Files.write(image, (label + "\1\2\3\1\1\2\2\3").getBytes(StandardCharsets.ISO_8859_1));

		Process p = run(image.toString());
		assertEquals(0, p.exitValue());
		assertEquals("Entry 0: SMOOTH 0 1\nEntry 1: LOOSE SAND 85 2\nEntry 2: BIG ROCK 170 3\n",
				new String(p.getInputStream().readAllBytes()));
		// A null first argument is accepted for a local path, and the version is taken from
		// CLASSIFIER_VERSION.
		assertEquals("V2.1", new TerrainLabelSettingsExtractor(null, image.toString(), 1).getClassifierVersion());

		GatewayServer server = TestGateway.start(dir);
		try {
			TestGateway.login(server);
			String url = TestGateway.base(server) + "/NLB_0100_TER_V2.VIC";
			assertArrayEquals(new String[] { "SMOOTH", "LOOSE SAND", "BIG ROCK" },
					new TerrainLabelSettingsExtractor(null, url, 1).getNameArray());
		} finally {
			// Clearing the credential kept by CredentialManager.getManager() stops this login from
			// reaching other tests.
			server.stop();
			CredentialManager.getManager().setCredential(null);
		}

		assertEquals(1, run().exitValue());
		p = run(dir.toString());
		assertEquals(1, p.exitValue());
		assertTrue(new String(p.getErrorStream().readAllBytes()).contains("its not a file"));
	}
}
