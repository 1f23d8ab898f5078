/*
 * Runs FileFinderCrawler's main as a separate process against an S3StandIn bucket and checks its
 * per-chunk report for a year and day-of-year tree. It then checks exit code 2 for a missing root
 * and for an unknown finder type. MslMosaicCrawlerTest reuses run.
 */
package jpl.mipl.mars.viewer.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import jpl.mipl.mars.viewer.awss3.S3StandIn;

class FileFinderCrawlerTest {

	/** Runs the crawler's main in its own JVM with the stand-in's settings; returns its stdout. */
	static String run(int expectedExit, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path")));
		// Passes the trust store, region override and AWS key properties on, so the child reaches
		// the same S3 endpoint. A property not set in this JVM is passed as the text null.
		for (String p : List.of("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
				"com.amazonaws.regions.RegionUtils.fileOverride", "aws.accessKeyId", "aws.secretKey")) {
			cmd.add("-D" + p + "=" + System.getProperty(p));
		}
		cmd.add(FileFinderCrawler.class.getName());
		cmd.addAll(List.of(args));
		// Stderr is discarded, and stdout is read to its end before waitFor, so the child never
		// blocks on a full pipe.
		Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(expectedExit, process.waitFor(), out);
		return out;
	}

	@Test
	void crawlsDayOfYearRootAndRejectsBadArguments() throws Exception {
		String name = "F_0100_0675930553_123EDR_N0040048NCAM00100_1100LMJ01.IMG";
		// The day-of-year folders 005 and 030 are reported as sols 5 and 30.
		S3StandIn.put("crawl-bucket", "M20/2021/005/ids/edr/ncam/NL" + name, new byte[1]);
		S3StandIn.put("crawl-bucket", "M20/2021/030/ids/edr/fcam/FL" + name, new byte[1]);
		String out = run(0, "M20_OCS_S3", S3StandIn.url("crawl-bucket", "M20/2021/"));
		// The 366 days are scanned in chunks of 20, one report line each: 1 to 20 holds 5, 21 to
		// 40 holds 30, 41 to 60 is empty, and the last chunk is the short 361 to 366.
		assertTrue(out.startsWith("Found data in SOLs: 5  \nFound data in SOLs: 30  \nNo products found in SOLs 41 to 60\n"), out);
		assertTrue(out.endsWith("No products found in SOLs 361 to 366\nTotal number of SOLs with data: 2\n"), out);

		// A missing root prints nothing to stdout but still exits with 2, as does a finder type
		// the factory cannot create.
		assertEquals("", run(2, "M20_OCS_S3"));
		assertTrue(run(2, "NO_SUCH_FINDER", "/tmp").startsWith("Unabled to instantiate file finder"));
	}
}
