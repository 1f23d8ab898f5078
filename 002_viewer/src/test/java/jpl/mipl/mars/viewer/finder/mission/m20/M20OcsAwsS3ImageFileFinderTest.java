/*
 * Tests the M20 S3 finder against one bucket that archive() fills once. The tests cover EDR
 * listing by sol, RDR groups for EDRs, naming rules, UI text, the day-of-year tree and the
 * underlay retainer. Sol 100 holds two versions of the left Navcam EDR, a thumbnail, a right EDR,
 * an XYZ filed under edr/ and a Front Hazcam EDR, so the expected lists show what the finder
 * drops. The fields edrL2, edrThumb and edrR start as bare names and become full URLs partway
 * through queriesArchiveThroughFactory, so its later assertions depend on that step.
 */
package jpl.mipl.mars.viewer.finder.mission.m20;

import static org.junit.jupiter.api.Assertions.*;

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
import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;
import jpl.mipl.mars.viewer.util.FilterUnderlayRetainer;

class M20OcsAwsS3ImageFileFinderTest {

	static final String BUCKET = "m20-bucket";

	/** An M20 product name: instrument+eye, image type, geometry, size and version put in. */
	static String name(String inst, String type, char geometry, char size, String version) {
		// Example: name("NL", "EDR", '_', 'N', "01") gives
		// "NLF_0100_0675930553_123EDR_N0040048NCAM00100_1100LMJ01.IMG"; only the instrument, type,
		// geometry, size and version parts vary between products.
		return inst + "F_0100_0675930553_123" + type + geometry + size + "0040048NCAM00100_1100LMJ" + version + ".IMG";
	}

	/** Puts a product in the stand-in under M20/sol/SOL/ids/KIND/INST/, returns its name. */
	static String put(String sol, String kind, String inst, String name) throws Exception {
		// Keys follow M20/sol/<sol>/ids/<kind>/<inst>/<name>; the content is one byte because the
		// tests only look at names and paths.
		S3StandIn.put(BUCKET, "M20/sol/" + sol + "/ids/" + kind + "/" + inst + "/" + name, new byte[1]);
		return name;
	}

	/**
	 * After archive() these are bare file names; queriesArchiveThroughFactory replaces edrL2,
	 * edrThumb and edrR with full URLs before it passes them back to the finder.
	 */
	static String edrL2, edrThumb, edrR, edrF;

	/**
	 * Reduces each path to its file name through the finder and sorts, so the assertions do not
	 * depend on listing order.
	 */
	static List names(MarsImageFileFinder finder, List paths) {
		return paths.stream().map(p -> finder.extractFilename(p.toString())).sorted().toList();
	}

	@BeforeAll
	static void archive() throws Exception {
		// Version 01 of the left EDR is left out of the expected EDR list, where only version 02
		// (edrL2) appears.
		put("00100", "edr", "ncam", name("NL", "EDR", '_', 'N', "01"));
		edrL2 = put("00100", "edr", "ncam", name("NL", "EDR", '_', 'N', "02"));
		edrThumb = put("00100", "edr", "ncam", name("NL", "EDR", '_', 'T', "01"));
		edrR = put("00100", "edr", "ncam", name("NR", "EDR", '_', 'N', "01"));
		// An XYZ product under edr/; the EDR query must not return it.
		put("00100", "edr", "ncam", name("NL", "XYZ", '_', 'N', "01"));
		edrF = put("00100", "edr", "fcam", name("FL", "EDR", '_', 'N', "01"));
		// RDRs of sol 100: XYZ versions 01 and 02, a linearized RAS, an XYZ thumbnail and a
		// right-eye XYZ; edrL2 is expected to get only RAS and XYZ 02.
		put("00100", "rdr", "ncam", name("NL", "XYZ", '_', 'N', "01"));
		put("00100", "rdr", "ncam", name("NL", "XYZ", '_', 'N', "02"));
		put("00100", "rdr", "ncam", name("NL", "RAS", 'L', 'N', "01"));
		put("00100", "rdr", "ncam", name("NL", "XYZ", '_', 'T', "01"));
		put("00100", "rdr", "ncam", name("NR", "XYZ", '_', 'N', "01"));
		// Sol 101 product, which must not show up in the sol 100 query.
		put("00101", "edr", "ncam", name("NL", "EDR", '_', 'N', "01"));
		// Day-of-year tree, day 005 of 2021, read by the finder built on the M20/2021/ root.
		S3StandIn.put(BUCKET, "M20/2021/005/ids/edr/ncam/" + name("NL", "EDR", '_', 'N', "01"), new byte[1]);
	}

	@Test
	void queriesArchiveThroughFactory() throws Exception {
		MarsImageFileFinder finder = MarsImageFileFinderFactory.createInstance("M20_OCS_S3", S3StandIn.url(BUCKET, "M20/sol/"));

		EdrQuery query = new EdrQuery();
		query.setSol(100);
		List edrs = finder.queryEdrs(query).getEdrs();
		// Sorted by name: FL sorts before NL, and the NL EDR with size N sorts before the
		// thumbnail with size T.
		assertEquals(List.of(edrF, edrL2, edrThumb, edrR), names(finder, edrs));
		// The first listed path is edrF in fcam; cutting everything from /M20/ and appending the
		// ncam EDR folder yields the URL prefix of the other EDRs.
		String prefix = edrs.get(0).toString().replaceAll("/M20/.*", "/M20/sol/00100/ids/edr/ncam/");
		assertTrue(prefix.startsWith("https://127.0.0.1:"), prefix);
		edrL2 = prefix + edrL2;
		edrThumb = prefix + edrThumb;
		edrR = prefix + edrR;
		query.setSol(100000);
		// Sol 100000 is rejected with FileFinderException code -3027.
		assertEquals(-3027, assertThrows(FileFinderException.class, () -> finder.queryEdrs(query)).getErrorCode());

		RdrQuery rdrQuery = new RdrQuery();
		rdrQuery.setEdrGroup(Arrays.asList(edrL2, edrThumb));
		RdrResult rdrs = finder.queryRdrs(rdrQuery);
		// Each group starts with the EDR itself, followed by its RDRs.
		List full = rdrs.getRdrsFor(edrL2);
		assertEquals(edrL2, full.get(0));
		assertEquals(List.of(name("NL", "RAS", 'L', 'N', "01"), name("NL", "XYZ", '_', 'N', "02")), names(finder, full.subList(1, full.size())));
		// The RDR prefix is the EDR prefix with "edr" replaced by "rdr"; the thumbnail's group
		// holds only itself and the XYZ thumbnail.
		assertEquals(List.of(edrThumb, prefix.replace("edr", "rdr") + name("NL", "XYZ", '_', 'T', "01")), rdrs.getRdrsFor(edrThumb));

		assertEquals(edrL2, finder.getSourceProductPath(edrL2));
		assertEquals(edrThumb, finder.getEdrThumbnail(edrL2, edrs));
		// Stereo pairing is order-sensitive: left then right is a pair, the reverse is not.
		assertTrue(finder.isStereoPair(edrL2, edrR));
		assertFalse(finder.isStereoPair(edrR, edrL2));
		// full.get(1) is the first RDR in the group, which this assertion requires to display as
		// RASL.
		assertEquals("RASL", finder.getUIContext().getTypeShortDisplay((String) full.get(1)));
		assertEquals("(Geometry: Raw , Config: Full color image)", finder.getUIContext().getSupplementalDescription(edrL2));
		// In the sol tree sols are padded to five digits.
		assertEquals("00100", finder.formatSol(100));

		// A root that ends in a year switches to day-of-year mode: three-digit days, a range
		// ending at 366, and sol 5 read from 2021/005.
		MarsImageFileFinder doy = new M20OcsAwsS3ImageFileFinder(S3StandIn.url(BUCKET, "M20/2021/"));
		assertEquals("005", doy.formatSol(5));
		assertEquals(366, doy.getSolRange().getEnd());
		query.setSol(5);
		assertEquals(1, doy.queryEdrs(query).getSize());

		// A bucket that does not exist fails inside the constructor with code -3025.
		assertEquals(-3025, assertThrows(FileFinderException.class,
				() -> new M20OcsAwsS3ImageFileFinder(S3StandIn.url("no-such-bucket", "M20/sol/"))).getErrorCode());
	}

	@Test
	void namesStereoWildcardsAndLocalThumbnails(@TempDir Path dir) throws Exception {
		// Built directly instead of through the factory, to reach createRdrWildcardExpression and
		// getInstrumentInfo on the concrete type.
		M20OcsAwsS3ImageFileFinder finder = new M20OcsAwsS3ImageFileFinder(S3StandIn.url(BUCKET, "M20/sol/"));
		String edr = name("NL", "EDR", '_', 'N', "01");
		// The flag adds R to the eye class: true gives N[LRASG]*, false gives N[LASG]*.
		assertTrue(finder.createRdrWildcardExpression(edr, true).startsWith("N[LRASG]*"));
		assertTrue(finder.createRdrWildcardExpression(edr, false).startsWith("N[LASG]*"));

		MissionSpecInstrumentInfo info = finder.getInstrumentInfo();
		// ZS and ZL share a category, and ZS maps to the Front Hazcam B stereo name.
		assertEquals(info.getInstrumentCategory("ZS"), info.getInstrumentCategory("ZL"));
		assertEquals(M20SpecInstrumentInfo.INSTRUMENT_NAME_FRONT_HAZCAM_B_STEREO, info.getInstrumentName("ZS"));
		for (String category : info.getInstrumentCategories()) {
			assertNotNull(info.getCategoryReadableName(category), category);
		}

		// With local files and a null EDR list, the thumbnail is found next to the EDR on disk,
		// even though it is version 02 and the EDR is version 01.
		Path edrFile = Files.createFile(dir.resolve(edr));
		Path thumb = Files.createFile(dir.resolve(name("NL", "EDR", '_', 'T', "02")));
		assertEquals(thumb.toString(), finder.getEdrThumbnail(edrFile.toString(), null));
	}

	@Test
	void underlayRetainerAddsMissingSource() throws Exception {
		MarsImageFileFinder finder = MarsImageFileFinderFactory.createInstance("M20_OCS_S3", S3StandIn.url(BUCKET, "M20/sol/"));
		String edr = name("NL", "EDR", '_', 'N', "01");
		String ras = name("NL", "RAS", 'L', 'N', "01");
		String xyzL = name("NL", "XYZ", 'L', 'N', "01");
		List active = List.of(xyzL);
		// Candidates are the EDR, a raw XYZ, a linearized RAS and a linearized XYZ; only the
		// linearized XYZ is active.
		List result = new FilterUnderlayRetainer().ensureSourceTypeIncludes(finder,
				List.of(edr, name("NL", "XYZ", '_', 'N', "01"), ras, xyzL), active);
		// The result is the active list plus the RAS product, and the active list passed in is
		// left unchanged.
		assertEquals(List.of(xyzL, ras), result);
		assertEquals(List.of(xyzL), active);
	}
}
