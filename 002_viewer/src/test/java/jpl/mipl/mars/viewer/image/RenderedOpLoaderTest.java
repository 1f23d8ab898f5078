/*
 * Tests RenderedOpLoader.loadImage on a 12 by 8 gray image stored as local PNG, TIFF, VICAR and
 * PDS files, checks that a missing file gives null, then loads from URLs. The URLs come from a
 * plain HTTP server on an ephemeral port and from TestGateway, which needs a login. One served PNG
 * carries a zTXt chunk that cannot be inflated, so the loader has to fall back to a read without
 * metadata. Both servers are stopped and the credential cleared in finally.
 */
package jpl.mipl.mars.viewer.image;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import jpl.mipl.mars.viewer.security.CredentialManager;
import jpl.mipl.mars.viewer.security.TestGateway;
import stubs.gateway.GatewayServer;

public class RenderedOpLoaderTest {

	/**
	 * Size plus the sample at (5, 3) are compared, which is value 82 in the image built below.
	 */
	static void assertPixels(BufferedImage expected, RenderedImage actual) {
		assertNotNull(actual);
		assertEquals(expected.getWidth(), actual.getWidth());
		assertEquals(expected.getHeight(), actual.getHeight());
		assertEquals(expected.getRaster().getSample(5, 3, 0), actual.getData().getSample(5, 3, 0));
	}

	/** the PNG with a zTXt chunk after the header whose text does not inflate: only its metadata is unreadable */
	static byte[] withBadText(byte[] png) throws IOException {
		// Chunk type, then keyword a, a null separator, compression method 0, and bytes that are
		// not a valid compressed stream.
		byte[] chunk = { 'z', 'T', 'X', 't', 'a', 0, 0, 1, 2, 3, 4 };
		CRC32 crc = new CRC32();
		// The PNG CRC covers the chunk type and data, which is exactly this array.
		crc.update(chunk);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		// The first 33 bytes are the 8-byte signature plus the IHDR chunk (4 length, 4 type, 13
		// data, 4 CRC), so the new chunk lands right after the header.
		data.write(png, 0, 33);
		// The length field counts only the data: 11 bytes minus the 4-byte type gives 7.
		data.writeInt(chunk.length - 4);
		data.write(chunk);
		data.writeInt((int) crc.getValue());
		data.write(png, 33, png.length - 33);
		return out.toByteArray();
	}

	@Test
	void loadsLocalFilesAndUrls(@TempDir Path dir) throws Exception {
		BufferedImage image = new BufferedImage(12, 8, BufferedImage.TYPE_BYTE_GRAY);
		for (int i = 0; i < 96; i++) {
			// Pixel i gets value i*2, at most 190, so it fits a byte; pixel (5, 3) is i = 41 and
			// holds 82.
			image.getRaster().setSample(i % 12, i / 12, 0, i * 2);
		}
		// Pairs of ImageIO writer format name and file extension; each one is written and then
		// read back.
		String[][] formats = { { "png", "png" }, { "tiff", "tif" }, { "vicar", "VIC" }, { "pds", "IMG" } };
		for (String[] format : formats) {
			File file = dir.resolve("NLB_0100_RAS." + format[1]).toFile();
			ImageIO.write(image, format[0], file);
			assertPixels(image, RenderedOpLoader.loadImage(file.getPath()));
		}
		File png = dir.resolve("NLB_0100_RAS.png").toFile();
		assertNull(RenderedOpLoader.loadImage(dir.resolve("missing.png").toString()));

		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] png0 = Files.readAllBytes(png.toPath()), badText = withBadText(png0);
		plain.createContext("/", ex -> {
			// Only /bad-text.png gets the corrupted bytes; every other path gets the clean PNG.
			byte[] bytes = ex.getRequestURI().getPath().equals("/bad-text.png") ? badText : png0;
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		plain.start();
		GatewayServer server = TestGateway.start(dir);
		try {
			assertPixels(image, RenderedOpLoader.loadImage("http://127.0.0.1:" + plain.getAddress().getPort() + "/a.png"));
			// The first read fails on the metadata after consuming bytes; the second reads without it.
			assertPixels(image,
					RenderedOpLoader.loadImage("http://127.0.0.1:" + plain.getAddress().getPort() + "/bad-text.png"));
			String url = TestGateway.base(server) + "/NLB_0100_RAS.png";
			// Without a login the gateway request throws; after TestGateway.login the same URL
			// loads.
			assertThrows(RuntimeException.class, () -> RenderedOpLoader.loadImage(url));
			TestGateway.login(server);
			assertPixels(image, RenderedOpLoader.loadImage(url));
		} finally {
			plain.stop(0);
			server.stop();
			CredentialManager.getManager().setCredential(null);
		}
	}
}
