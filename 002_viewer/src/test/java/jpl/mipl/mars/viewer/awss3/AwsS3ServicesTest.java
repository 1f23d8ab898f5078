/*
 * Exercises the S3 query, core, object and console classes against the S3StandIn server, whose
 * buckets are folders of a temporary directory filled by put.
 */
package jpl.mipl.mars.viewer.awss3;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.amazonaws.services.s3.model.AmazonS3Exception;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

class AwsS3ServicesTest {
	static final String SOL = "M20/sol/00100/ids/edr/ncam/";

	@BeforeAll
	static void data() throws Exception {
		// Two objects sit directly under SOL and one sits in its thumb subfolder, so file and
		// folder listings can be told apart.
		S3StandIn.put("demo-bucket", SOL + "NLF_0100_A.IMG", "abcdef".getBytes());
		S3StandIn.put("demo-bucket", SOL + "NRF_0100_B.IMG", "xy".getBytes());
		S3StandIn.put("demo-bucket", SOL + "thumb/NLF_0100_T.IMG", "t".getBytes());
	}

	@Test
	void queryListsFilesAndFoldersAndCachesMetadata() throws Exception {
		AwsS3QueryServiceBase service = new AwsS3QueryServiceBase(S3StandIn.url("demo-bucket", "M20/sol/"));
		List<FileResource> files = service.queryFiles(SOL);
		// Only the two direct objects count as files; the thumb object shows up as a folder
		// instead.
		assertEquals(2, files.size());
		FileResource a = files.get(0);
		assertEquals("NLF_0100_A.IMG", a.getName());
		assertTrue(a.getLocation().matches("https://127\\.0\\.0\\.1:\\d+/demo-bucket/" + SOL + "NLF_0100_A.IMG"));
		assertEquals(6, a.getSize());
		long mtime = Files.getLastModifiedTime(S3StandIn.start().resolve("demo-bucket/" + SOL + "NLF_0100_A.IMG")).toMillis();
		// The listing keeps whole seconds, so a file time of 1234567 ms is expected as 1234000.
		assertEquals(mtime / 1000 * 1000, a.getModificationTime());
		// FileResourceUtils must give the same time for the location, taken from the metadata the
		// query cached.
		assertEquals(a.getModificationTime(), FileResourceUtils.getModificationTime(a.getLocation()));
		assertEquals("NRF_0100_B.IMG", files.get(1).getName());
		assertEquals(List.of(SOL + "thumb/"), service.queryFolders(SOL));
		// Folder names come back as full prefixes ending in a slash.
		assertEquals(List.of("M20/sol/00100/"), service.queryFolders("M20/sol/"));
		service.shutdown();
	}

	@Test
	void queryReadsEveryPageOfALargeFolder() throws Exception {
		// 1001 files and 1001 folders exceed the 1000 keys S3 returns per listing page, so the
		// counts match only if every page is read.
		for (int i = 0; i < 1001; i++) {
			S3StandIn.put("big-bucket", String.format("sol/f%04d.IMG", i), new byte[1]);
			S3StandIn.put("big-bucket", String.format("sol/%05d/a.IMG", i), new byte[1]);
		}
		AwsS3QueryServiceBase service = new AwsS3QueryServiceBase(S3StandIn.url("big-bucket", "sol/"));
		assertEquals(1001, service.queryFiles("sol/").size());
		assertEquals(1001, service.queryFolders("sol/").size());
		service.shutdown();
	}

	@Test
	void testConnectionChecksBucket() throws Exception {
		new AwsS3CoreServiceBase(S3StandIn.url("demo-bucket", "M20/")).testConnection();
		FileFinderException e = assertThrows(FileFinderException.class,
				() -> new AwsS3CoreServiceBase(S3StandIn.url("no-such-bucket", "M20/")).testConnection());
		// A missing bucket must surface as a FileFinderException with code -3025.
		assertEquals(-3025, e.getErrorCode());
	}

	@Test
	void objectAccessorReadsObject() throws Exception {
		try (InputStream in = new AwsS3ObjectAccessor(S3StandIn.url("demo-bucket", SOL + "NRF_0100_B.IMG")).openStream()) {
			assertEquals("xy", new String(in.readAllBytes()));
		}
		// A missing key must throw the SDK's AmazonS3Exception rather than return an empty stream.
		assertThrows(AmazonS3Exception.class,
				() -> new AwsS3ObjectAccessor(S3StandIn.url("demo-bucket", SOL + "missing.IMG")).openStream());
	}

	@Test
	void consoleTranslatorGivesConsoleAndParentUrls() throws Exception {
		AwsS3ConsoleTranslator t = new AwsS3ConsoleTranslator(S3StandIn.url("demo-bucket", SOL + "NLF_0100_A.IMG"));
		// The console URL carries the bucket, the key and the region; the parent form drops the
		// file name and keeps the trailing slash.
		assertEquals("https://console.aws.amazon.com/s3/buckets/demo-bucket/" + SOL + "NLF_0100_A.IMG?region=us-west-2",
				t.getConsoleUrl());
		assertEquals("https://console.aws.amazon.com/s3/buckets/demo-bucket/" + SOL + "?region=us-west-2",
				t.getConsoleParentUrl());
		// A host in a us-gov region maps to the matching government console and region.
		t = new AwsS3ConsoleTranslator("https://b.s3-us-gov-west-1.amazonaws.com/a/c.IMG");
		assertEquals("https://console.amazonaws-us-gov.com/s3/buckets/b/a/?region=us-gov-west-1", t.getConsoleParentUrl());
	}
}
