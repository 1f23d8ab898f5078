/*
 * Crawls mosaic trees in two ways. The first is an S3StandIn bucket laid out by year and day of
 * year, read through the command line via FileFinderCrawlerTest.run. The second is a per-sol
 * folder tree served behind a gateway login, read through a FileFinderCrawler built in this JVM
 * and stepped one chunk at a time.
 */
package jpl.mipl.mars.viewer.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jpl.mipl.mars.viewer.awss3.S3StandIn;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinderFactory;
import jpl.mipl.mars.viewer.security.CredentialManager;
import jpl.mipl.mars.viewer.security.TestGateway;
import stubs.gateway.GatewayServer;

class MslMosaicCrawlerTest {

	static final String NAME = "B_EDR00042CYL012F0345_NCAM00206_M1.IMG";

	@Test
	void crawlsMosaicS3DayOfYearRoot() throws Exception {
		S3StandIn.put("mosaic-crawl", "MSL/2013/007/opgs/rdr/NL" + NAME, new byte[1]);
		S3StandIn.put("mosaic-crawl", "MSL/2013/366/opgs/rdr/ML" + NAME, new byte[1]);
		// Day 366 is still reported as a sol, but day 367 is not: the report ends at 366 and
		// counts only 7 and 366.
		S3StandIn.put("mosaic-crawl", "MSL/2013/367/opgs/rdr/ML" + NAME, new byte[1]);
		String out = FileFinderCrawlerTest.run(0, "MSL_MOSAIC_OCS_S3", S3StandIn.url("mosaic-crawl", "MSL/2013/"));
		// Sol 7 falls in the first chunk, and the empty 21 to 40 line shows the chunks are 20 days
		// long.
		assertTrue(out.startsWith("Found data in SOLs: 7  \nNo products found in SOLs 21 to 40\n"), out);
		assertTrue(out.endsWith("Found data in SOLs: 366  \nTotal number of SOLs with data: 2\n"), out);
	}

	/** The web-listing finder walks sols 0 to 99999 (no day-of-year mode): its first three chunks here. */
	@Test
	void crawlsMosaicW10nChunksBehindLogin(@TempDir Path dir) throws Exception {
		// Sol folders have five digits with leading zeros, so sols 7 and 42 live under 00007 and
		// 00042.
		Files.write(Files.createDirectories(dir.resolve("msl/sol/00007/opgs/edr/ncam")).resolve("NL" + NAME), new byte[1]);
		Files.write(Files.createDirectories(dir.resolve("msl/sol/00042/opgs/edr/mcam")).resolve("ML" + NAME), new byte[1]);
		GatewayServer server = TestGateway.start(dir);
		try {
			// The finder reads through the gateway, which serves files only once this login has
			// stored the credential.
			TestGateway.login(server);
			FileFinderCrawler crawler = new FileFinderCrawler(
					MarsImageFileFinderFactory.createInstance("MSL_MOSAIC_ODS_W10N", TestGateway.base(server) + "/msl/sol/"));
			// Each getPopulatedSols call returns the sols with data in the next chunk. With 20
			// sols per chunk, three calls cover the first 60 sols, enough to reach 42, and yield 7
			// and then 42.
			crawler.setChunkSize(20);
			List<Integer> sols = new ArrayList<Integer>();
			for (int i = 0; i < 3; i++) {
				sols.addAll(crawler.getPopulatedSols().solsWithData);
			}
			assertEquals(List.of(7, 42), sols);
		}
		finally {
			server.stop();
			CredentialManager.getManager().setCredential(null);
		}
	}
}
