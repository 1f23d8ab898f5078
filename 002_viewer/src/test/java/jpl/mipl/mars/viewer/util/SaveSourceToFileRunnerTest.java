/*
 * Copies a local file with SaveSourceToFileRunner, then downloads the same file from a
 * GatewayServer after a login, comparing bytes both times.
 */
package jpl.mipl.mars.viewer.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jpl.mipl.mars.viewer.security.CredentialManager;
import jpl.mipl.mars.viewer.security.TestGateway;
import stubs.gateway.GatewayServer;

public class SaveSourceToFileRunnerTest {

	@Test
	void copiesLocalFileAndDownloadsWithSession(@TempDir Path dir) throws Exception {
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			// i * 7 wraps in the byte cast: i=37 gives 259, stored as 3. Since 7 shares no factor
			// with 256, the 3000 bytes hold every byte value.
			data[i] = (byte) (i * 7);
		}
		Path source = dir.resolve("ZLF_0100_0000_EDR.IMG");
		Files.write(source, data);
		File copy = dir.resolve("copy.IMG").toFile();
		new SaveSourceToFileRunner(source.toString(), copy).run();
		assertArrayEquals(data, Files.readAllBytes(copy.toPath()));

		GatewayServer server = TestGateway.start(dir);
		try {
			TestGateway.login(server);
			File download = dir.resolve("download.IMG").toFile();
			// The runner takes no credential, so the download relies on the one login stored in
			// CredentialManager.
			new SaveSourceToFileRunner(TestGateway.base(server) + "/ZLF_0100_0000_EDR.IMG", download).run();
			assertArrayEquals(data, Files.readAllBytes(download.toPath()));
		} finally {
			server.stop();
			CredentialManager.getManager().setCredential(null);
		}
	}
}
