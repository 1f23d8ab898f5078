package jpl.mipl.mars.viewer.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jpl.mipl.mars.viewer.awss3.S3StandIn;

class MslMosaicCrawlerTest {

	static final String NAME = "B_EDR00042CYL012F0345_NCAM00206_M1.IMG";

	@Test
	void crawlsMosaicS3DayOfYearRoot() throws Exception {
		S3StandIn.put("mosaic-crawl", "MSL/2013/007/opgs/rdr/NL" + NAME, new byte[1]);
		S3StandIn.put("mosaic-crawl", "MSL/2013/366/opgs/rdr/ML" + NAME, new byte[1]);
		S3StandIn.put("mosaic-crawl", "MSL/2013/367/opgs/rdr/ML" + NAME, new byte[1]);
		String out = FileFinderCrawlerTest.run(0, "MSL_MOSAIC_OCS_S3", S3StandIn.url("mosaic-crawl", "MSL/2013/"));
		assertTrue(out.startsWith("Found data in SOLs: 7  \nNo products found in SOLs 20 to 39\n"), out);
		assertTrue(out.endsWith("Found data in SOLs: 366  \nTotal number of SOLs with data: 2\n"), out);
	}
}
