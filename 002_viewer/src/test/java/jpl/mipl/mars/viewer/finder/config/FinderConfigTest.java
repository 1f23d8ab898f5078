/*
 * Checks the file finder registry builders for both config formats, the differ between them, the
 * skip and default rules of parsing, the system property that selects an external config, and
 * duplicate handling in a virtual finder.
 */
package jpl.mipl.mars.viewer.finder.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FinderConfigTest {

	/**
	 * The expected order of both the finder names and the priority list, so reordering the bundled
	 * configs fails these tests.
	 */
	static final List<String> FINDERS = Arrays.asList("M20_OCS_S3", "MSL_OCS_S3", "MSL_ODS_DOY",
			"MSL_MOSAIC_OCS_S3", "MSL_MOSAIC_ODS_W10N");

	/**
	 * Swaps System.out for a buffer while the runnable runs, always restores it, and returns what
	 * was printed.
	 */
	static String captureOut(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return bytes.toString();
	}

	@Test
	void bundledConfigsListEveryFinderInBothFormats() {
		FileFinderRegistryBuilder older = FileFinderRegistryBuilder.builder();
		older.build(new FileFinderRegistrySource().getInputStream());
		FileFinderRegistryBuilderNew newer = FileFinderRegistryBuilderNew.builder();
		newer.build(getClass().getClassLoader().getResourceAsStream(FinderConfigDiffer.finderConfigB));
		// Both formats must produce the same names, priority, locality and authentication patterns
		// for these finders.
		for (FileFinderRegistry registry : new FileFinderRegistry[] { older.getRegistry(), newer.getRegistry() }) {
			assertEquals(FINDERS, Arrays.asList(registry.getFileFinderNames()));
			assertEquals(FINDERS, registry.getPriorityList());
			FileFinderInfo w10n = registry.getFileFinderInfo("MSL_MOSAIC_ODS_W10N");
			assertFalse(w10n.isLocal());
			assertNotNull(w10n.getAuthenticatorInfo().getUrlPattern());
			assertTrue(registry.getFileFinderInfo("MSL_ODS_DOY").isLocal());
			assertNull(registry.getFileFinderInfo("M20_OCS_S3").getAuthenticatorInfo().getUrlPattern());
		}
		// dump writes to System.out, so its text is captured and must name the M20 finder's class.
		String dump = captureOut(older::dump);
		assertTrue(dump.contains("jpl.mipl.mars.viewer.finder.mission.m20.M20OcsAwsS3ImageFileFinder"), dump);
	}

	@Test
	void differListsFindersOfOneConfigOnly() {
		FinderConfigDiffer differ = new FinderConfigDiffer();
		String out = captureOut(differ::run);
		assertTrue(out.startsWith("List of file finders found in A but not B:"), out);
		FileFinderRegistry a = new FileFinderRegistry();
		a.addFileFinderInfo(new FileFinderInfoImpl("ONLY_A", "c", "d", null, "1", true, new AuthenticatorInfo()));
		// With A holding ONLY_A and B empty, ONLY_A is listed under the first header and nothing
		// under the second.
		out = captureOut(() -> differ.diff(a, new FileFinderRegistry()));
		// Carriage returns are removed so the comparison holds whatever line separator println
		// uses.
		assertEquals("List of file finders found in A but not B:\n  ONLY_A\nList of file finders found in B but not A:\n",
				out.replace("\r", ""));
	}

	@Test
	void incompleteFindersAreSkippedAndDefaultsApply() {
		// A has version 2, isLocal yes and two authentication blocks; B has no version; C uses an
		// upper-case tag and no isLocal; the priority lists C before A.
		String xml = "<c><file_finder name='A' version='2'><description>d</description><class>x.A</class>"
				+ "<isLocal>yes</isLocal><authentication><urlPattern>p1</urlPattern></authentication>"
				+ "<authentication><urlPattern>p2</urlPattern></authentication></file_finder>"
				+ "<file_finder name='B'><description>d</description><class>x.B</class></file_finder>"
				+ "<FILE_FINDER name='C' version='1'><description>d</description><class>x.C</class></FILE_FINDER>"
				+ "<priority><entry name='C'/><entry name='A'/></priority></c>";
		FileFinderRegistryBuilder builder = FileFinderRegistryBuilder.builder();
		builder.build(new ByteArrayInputStream(xml.getBytes()));
		FileFinderRegistry registry = builder.getRegistry();
		// B is expected to be skipped for lacking a version, while C is kept despite the case of
		// its tag.
		assertEquals(Arrays.asList("A", "C"), Arrays.asList(registry.getFileFinderNames()));
		// The value "yes" is expected to leave A not local.
		assertFalse(registry.getFileFinderInfo("A").isLocal());
		// With two authentication blocks, the later pattern, p2, is expected to win.
		assertEquals("p2", registry.getFileFinderInfo("A").getAuthenticatorInfo().getUrlPattern());
		// C gives no isLocal and is expected to be local, so local is the default.
		assertTrue(registry.getFileFinderInfo("C").isLocal());
		assertEquals(Arrays.asList("C", "A"), registry.getPriorityList());
		// A missing file and an unclosed root element must both fail with exceptions rather than
		// give an empty registry.
		assertThrows(IllegalArgumentException.class, () -> builder.build(new File("/no/such/config.xml")));
		assertThrows(RuntimeException.class, () -> builder.build(new ByteArrayInputStream("<c>".getBytes())));
	}

	@Test
	void externalConfigWinsOverBundledOne(@TempDir File dir) throws Exception {
		File external = new File(dir, "ff.xml");
		Files.write(external.toPath(), "<c><file_finder name='X' version='1'><description>d</description><class>x.X</class></file_finder></c>".getBytes());
		try {
			System.setProperty("file.finder.config", external.getPath());
			FileFinderRegistryBuilder builder = FileFinderRegistryBuilder.builder();
			builder.build(new FileFinderRegistrySource().getInputStream());
			assertEquals(Arrays.asList("X"), Arrays.asList(builder.getRegistry().getFileFinderNames()));
			// A missing external file must not leave the source without a stream.
			System.setProperty("file.finder.config", new File(dir, "missing.xml").getPath());
			try (InputStream in = new FileFinderRegistrySource().getInputStream()) {
				assertNotNull(in);
			}
		} finally {
			// Cleared in finally so later tests read the bundled config again.
			System.clearProperty("file.finder.config");
		}
	}

	@Test
	void virtualFinderKeepsEachFinderOnce() {
		VirtualFileFinderImpl virtual = new VirtualFileFinderImpl("V", "MSL");
		virtual.addFinderId("A");
		virtual.addFinderId("B");
		// Adding A twice keeps one A, at its first position.
		virtual.addFinderId("A");
		assertArrayEquals(new String[] { "A", "B" }, virtual.getFinders());
	}
}
