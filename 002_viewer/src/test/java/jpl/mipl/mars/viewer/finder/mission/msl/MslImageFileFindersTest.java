/*
 * Tests the MSL finders over two archives that archives() builds once. One is a local day-of-year
 * tree in the temp directory ods; the other is an S3StandIn bucket with a sol tree and a 2012
 * day-of-year tree. Day 5 holds Navcam left and right EDRs, a thumbnail, a ChemCam EDR, two RAD
 * versions and XYZ products, plus an unknown-instrument EDR and a .TXT copy that must never be
 * listed. Day 30 holds one ChemCam EDR. The tests cover EDR and RDR queries, source and thumbnail
 * lookup, sol formatting, the crawler report and name parsing.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.awss3.S3StandIn;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinderFactory;
import jpl.mipl.mars.viewer.util.FileFinderCrawler;

class MslImageFileFindersTest {

	static final String BUCKET = "msl-bucket";

	/** An MSL product name: instrument, eye and config, image type, geometry, sample type and version put in. */
	static String name(String inst, String type, char geometry, char sample, char version) {
		// Example: name("NLB", "EDR", '_', 'F', '1') gives
		// "NLB_456184436EDR_F0040000NCAM00206M1.IMG"; 'T' as sample marks a thumbnail.
		return inst + "_456184436" + type + geometry + sample + "0040000NCAM00206M" + version + ".IMG";
	}

	static final String EDR_L = name("NLB", "EDR", '_', 'F', '1'), EDR_R = name("NRB", "EDR", '_', 'F', '1'),
			THUMB_L = name("NLB", "EDR", '_', 'T', '1'), EDR_C = name("CR0", "EDR", '_', 'F', '1'),
			RAD_1 = name("NLB", "RAD", 'L', 'F', '1'), RAD_2 = name("NLB", "RAD", 'L', 'F', '2'),
			XYZ = name("NLB", "XYZ", 'L', 'F', '1'), XYZ_T = name("NLB", "XYZ", 'L', 'T', '1');

	@TempDir
	static Path ods;

	/** Puts the products of day 5 (and two that are not: unknown instrument, wrong extension) in the local tree and in the stand-in (sol 5 and day 5 of 2012), one EDR in day 30. */
	@BeforeAll
	static void archives() throws Exception {
		Files.createDirectories(ods.resolve("005"));
		for (String rdr : List.of(EDR_L, EDR_R, THUMB_L, EDR_C, RAD_1, RAD_2, XYZ, XYZ_T, name("NRB", "XYZ", 'L', 'F', '1'),
				name("ZLB", "EDR", '_', 'F', '1'), EDR_R.replace("IMG", "TXT"))) {
			Files.write(ods.resolve("005").resolve(rdr), new byte[1]);
			// Products go to edr/ or rdr/ by whether the name contains EDR, and to ccam/ for names
			// starting with C, otherwise ncam/; the ZLB EDR and the TXT file land in the edr/ncam
			// folder too.
			boolean isEdr = rdr.contains("EDR");
			S3StandIn.put(BUCKET, "MSL/sol/00005/opgs/" + (isEdr ? "edr/" : "rdr/") + (rdr.startsWith("C") ? "ccam/" : "ncam/") + rdr, new byte[1]);
		}
		// The 2012 tree has day 5 with EDR_L and XYZ only, and day 30 with EDR_C, matching the
		// local day 30.
		S3StandIn.put(BUCKET, "MSL/2012/005/opgs/edr/ncam/" + EDR_L, new byte[1]);
		S3StandIn.put(BUCKET, "MSL/2012/005/opgs/rdr/ncam/" + XYZ, new byte[1]);
		S3StandIn.put(BUCKET, "MSL/2012/030/opgs/edr/ccam/" + EDR_C, new byte[1]);
		Files.write(Files.createDirectories(ods.resolve("030")).resolve(EDR_C), new byte[1]);
	}

	/**
	 * Not sorted, so the assertions fix the order the finder returns.
	 */
	static List names(MarsImageFileFinder finder, List paths) {
		return paths.stream().map(p -> finder.extractFilename(p.toString())).toList();
	}

	static RdrResult rdrs(MarsImageFileFinder finder, String... edrs) throws FileFinderException {
		RdrQuery query = new RdrQuery();
		query.setEdrGroup(Arrays.asList(edrs));
		return finder.queryRdrs(query);
	}

	static List edrs(MarsImageFileFinder finder, int sol) throws FileFinderException {
		EdrQuery query = new EdrQuery();
		query.setSol(sol);
		return finder.queryEdrs(query).getEdrs();
	}

	@Test
	void odsDayOfYearTree() throws Exception {
		MarsImageFileFinder finder = MarsImageFileFinderFactory.createInstance("MSL_ODS_DOY", ods.toString());
		String dir = ods.resolve("005") + File.separator;
		// The expected local listing for day 5 has EDR_C, EDR_L, THUMB_L, RAD_2 and EDR_R in that
		// order; RAD_1, the XYZ products, the ZLB EDR and the TXT file are absent.
		assertEquals(List.of(dir + EDR_C, dir + EDR_L, dir + THUMB_L, dir + RAD_2, dir + EDR_R), edrs(finder, 5));
		// A day with no folder gives an empty list, not an exception.
		assertEquals(List.of(), edrs(finder, 6));
		// Day 367 is rejected with code -3027.
		assertEquals(-3027, assertThrows(FileFinderException.class, () -> edrs(finder, 367)).getErrorCode());

		RdrResult result = rdrs(finder, dir + EDR_L, dir + THUMB_L);
		// The full-size EDR's group is itself, the newer RAD version and XYZ; XYZ_T goes with the
		// thumbnail instead.
		assertEquals(List.of(EDR_L, RAD_2, XYZ), names(finder, result.getRdrsFor(dir + EDR_L)));
		assertEquals(List.of(THUMB_L, XYZ_T), names(finder, result.getRdrsFor(dir + THUMB_L)));
		// The source of XYZ is RAD_2, the newer RAD version, while an EDR is its own source.
		assertEquals(dir + RAD_2, finder.getSourceProductPath(dir + XYZ));
		assertEquals(dir + EDR_L, finder.getSourceProductPath(dir + EDR_L));
		// With a null list the local finder still finds the thumbnail on disk.
		assertEquals(dir + THUMB_L, finder.getEdrThumbnail(dir + EDR_L, null));
		assertTrue(finder.isStereoPair(EDR_L, EDR_R));
		// Days are padded to three digits; 367 formats as UNK and Integer.MIN_VALUE as N/A.
		assertEquals(List.of("001", "UNK", "N/A"), List.of(finder.formatSol(1), finder.formatSol(367), finder.formatSol(Integer.MIN_VALUE)));
	}

	@Test
	void ocsS3TreeBySolAndDayOfYear() throws Exception {
		MarsImageFileFinder finder = MarsImageFileFinderFactory.createInstance("MSL_OCS_S3", S3StandIn.url(BUCKET, "MSL/sol/"));
		List edrs = edrs(finder, 5);
		// From S3 only edr/ folders are listed, so no RAD appears, unlike the local listing.
		assertEquals(List.of(EDR_C, EDR_L, THUMB_L, EDR_R), names(finder, edrs));
		// Given the order above, index 1 is EDR_L and index 2 is THUMB_L.
		String edrL = edrs.get(1).toString(), thumbL = edrs.get(2).toString();
		assertTrue(edrL.matches("https://127\\.0\\.0\\.1:\\d+/" + BUCKET + "/MSL/sol/00005/opgs/edr/ncam/" + EDR_L), edrL);

		RdrResult result = rdrs(finder, edrL, thumbL);
		assertEquals(List.of(EDR_L, RAD_2, XYZ), names(finder, result.getRdrsFor(edrL)));
		assertEquals(List.of(THUMB_L, XYZ_T), names(finder, result.getRdrsFor(thumbL)));
		assertEquals(edrL, finder.getSourceProductPath(edrL));
		assertEquals(thumbL, finder.getEdrThumbnail(edrL, edrs));
		assertEquals("00005", finder.formatSol(5));

		// Rebuilt on the 2012 root, where day 5 holds only EDR_L and XYZ, so EDR_L's group is just
		// those two.
		finder = MarsImageFileFinderFactory.createInstance("MSL_OCS_S3", S3StandIn.url(BUCKET, "MSL/2012/"));
		assertEquals("005", finder.formatSol(5));
		edrL = edrs(finder, 5).get(0).toString();
		assertEquals(List.of(EDR_L, XYZ), names(finder, rdrs(finder, edrL).getRdrsFor(edrL)));
	}

	@Test
	void crawlerListsDaysWithProducts() throws Exception {
		// Each entry is split into the factory key and the root, the two arguments main reads.
		for (String root : List.of("MSL_ODS_DOY " + ods, "MSL_OCS_S3 " + S3StandIn.url(BUCKET, "MSL/2012/"))) {
			PrintStream out = System.out;
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// The crawler prints its report to System.out, so it is captured here and restored in
			// finally even if main throws.
			System.setOut(new PrintStream(buffer));
			try {
				FileFinderCrawler.main(root.split(" "));
			}
			finally {
				System.setOut(out);
			}
			String lines = buffer.toString();
			// Both trees have products only on days 5 and 30, so each report lists those two days,
			// a gap line from 41 to 60, and a final total of 2.
			assertTrue(lines.startsWith("Found data in SOLs: 5  \nFound data in SOLs: 30  \nNo products found in SOLs 41 to 60\n"), lines);
			assertTrue(lines.endsWith("No products found in SOLs 361 to 366\nTotal number of SOLs with data: 2\n"), lines);
		}
	}

	@Test
	void nameRules() throws Exception {
		MarsImageFileFinder finder = MarsImageFileFinderFactory.createInstance("MSL_ODS_DOY", ods.toString());
		// Dropping one digit of the nine-digit timestamp makes the name unformatted.
		assertFalse(finder.isProductNameFormatted(EDR_L.replace("456184436", "45618443")));
		// A lowercase name makes extractImageType throw IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> finder.extractImageType(EDR_L.toLowerCase(), (short) 0));
		// Eye codes: NLB gives 1, NRB gives 2, CR0 gives 5.
		assertEquals(List.of(1, 2, 5), List.of(finder.extractEyeType(EDR_L, (short) 0), finder.extractEyeType(EDR_R, (short) 0), finder.extractEyeType(EDR_C, (short) 0)));
		assertFalse(finder.isStereoPair(EDR_R, EDR_L));
		// A left EDR and a right RAD are not a pair, so pairing needs matching product types as
		// well as left first.
		assertFalse(finder.isStereoPair(EDR_L, name("NRB", "RAD", '_', 'F', '1')));
		// Sample T gives size type 1, F gives 0.
		assertEquals(List.of(1, 0), List.of(finder.extractSizeType(XYZ_T), finder.extractSizeType(XYZ)));
		assertEquals("RADL (Geometry: Linearized)", finder.getUIContext().getTypeShortDisplay(RAD_1) + " " + finder.getUIContext().getSupplementalDescription(RAD_1));
		// For the right-eye XYZ the source lookup returns null.
		assertNull(finder.getSourceProductPath(ods.resolve("005").resolve(name("NRB", "XYZ", 'L', 'F', '1')).toString()));
	}
}
