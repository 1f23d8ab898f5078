/*
 * Checks FileResourceUtils' path helpers on a temporary file and the naming of save files that
 * avoids existing ones. It also checks remote modification times looked up through
 * FileResourceMetadataCache, the cache's eviction when full, and the two dumpers' output formats.
 * The remote-metadata test fills the shared cache instance, so it makes its key unique.
 */
package jpl.mipl.mars.viewer.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Collections;

import jpl.mipl.mars.viewer.api.FileResource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileResourceUtilsTest {

	/**
	 * An S3 URL with the bucket in the host name. isRemoteAwsS3 accepts it, but refuses an http
	 * URL on 127.0.0.1.
	 */
	static final String S3_URL = "https://bkt.s3.us-west-2.amazonaws.com/M20/sol/00100/a.IMG";

	/**
	 * A negative time leaves the modification time unset, and withSize false leaves the size
	 * unset, giving incomplete entries for the cache.
	 */
	static FileResource resource(String location, long time, boolean withSize) {
		FileResource fr = new FileResource("a.IMG");
		fr.setLocation(location);
		if (time >= 0) {
			fr.setModificationTime(time);
		}
		if (withSize) {
			fr.setSize(10);
		}
		return fr;
	}

	@Test
	void namesAndKindsOfLocations(@TempDir File dir) throws Exception {
		File f = new File(dir, "x.tar.gz");
		assertTrue(f.createNewFile());
		assertTrue(FileResourceUtils.isLocal(f.getPath()));
		// Any file: URL counts as local even when nothing is there. A plain path that does not
		// exist is neither local nor remote.
		assertTrue(FileResourceUtils.isLocal("file:/no/such"));
		assertFalse(FileResourceUtils.isLocal("/no/such/file"));
		assertFalse(FileResourceUtils.isRemote("/no/such/file"));
		assertTrue(FileResourceUtils.resourceExists(f.getPath()));
		assertFalse(FileResourceUtils.resourceExists("/no/such/file"));
		assertTrue(FileResourceUtils.isRemoteAwsS3(S3_URL));
		assertFalse(FileResourceUtils.isRemoteAwsS3("http://127.0.0.1/a.IMG"));
		assertEquals("x.tar.gz", FileResourceUtils.getBasename(f.getPath()));
		assertEquals("https://h/a/", FileResourceUtils.getParentname("https://h/a/b.img"));
		// Only the last extension is removed, so x.tar.gz gives x.tar. A name ending in a dot has
		// no extension and gives null.
		assertEquals("x.tar", FileResourceUtils.removeExtension("x.tar.gz"));
		assertNull(FileResourceUtils.getExtension("a."));
		assertEquals(f.lastModified(), FileResourceUtils.getModificationTime(f.getPath()));
		// A missing local file gives -1, the same value an uncached remote URL gives below.
		assertEquals(-1, FileResourceUtils.getModificationTime(new File(dir, "none").getPath()));
	}

	@Test
	void suggestedSaveFileNeverOverwrites(@TempDir File dir) throws Exception {
		File first = FileResourceUtils.getSuggestedSaveFile("http://h/d/img.IMG", dir, "png");
		assertEquals("img.png", first.getName());
		assertTrue(first.createNewFile());
		// The basename comes from the URL, and its .IMG is replaced by the given extension. Once
		// img.png exists, the next suggestion is img_Copy1.png.
		assertEquals("img_Copy1.png", FileResourceUtils.getSuggestedSaveFile("http://h/d/img.IMG", dir, "png").getName());
	}

	@Test
	void remoteMetadataComesFromTheCache() {
		// The nanoTime suffix keeps this key clear of entries other tests left in the shared
		// instance.
		String url = S3_URL + "?t=" + System.nanoTime();
		assertEquals(-1, FileResourceUtils.getModificationTime(url));
		FileResourceMetadataCache.getInstance().addEntry(resource(url, 1234, true));
		assertEquals(1234, FileResourceUtils.getModificationTime(url));
		// An entry lacking the time or the size does not replace a complete one.
		FileResourceMetadataCache.getInstance().addEntry(resource(url, -1, true));
		assertEquals(1234, FileResourceUtils.getModificationTime(url));
		assertEquals(10, FileResourceMetadataCache.getInstance().getFilesize(url));
	}

	@Test
	void fullCacheDropsItsOldestEntries() {
		FileResourceMetadataCache cache = new FileResourceMetadataCache(20);
		// Adds 21 entries to a cache sized 20. Afterwards u0 and u1 are both gone, while u2 and
		// the newest, u20, remain.
		for (int i = 0; i < 21; i++) {
			cache.addEntry(resource("u" + i, i, true));
		}
		assertEquals(FileResourceMetadataCache.NO_VALUE, cache.getModificationTime("u0"));
		assertEquals(FileResourceMetadataCache.NO_VALUE, cache.getModificationTime("u1"));
		assertEquals(2, cache.getModificationTime("u2"));
		assertEquals(20, cache.getModificationTime("u20"));
	}

	@Test
	void dumpersPrintPropertiesAndEnvironment() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setProperty("miv.test.key", "v1");
		// The property set just before the dump must be listed ahead of java.version.
		SystemPropertyDumper.dump(new PrintStream(bytes, true));
		String out = bytes.toString();
		assertTrue(out.indexOf("property: miv.test.key = v1") < out.indexOf("property: java.version"), out);
		bytes.reset();
		// EnvVarDumper takes its map as an argument, so the test passes a one-entry map rather
		// than the process environment.
		EnvVarDumper.dump(new PrintStream(bytes, true), Collections.singletonMap("HOME_X", "/h"));
		assertTrue(bytes.toString().contains(" ENV: NAME = HOME_X    VALUE = /h"));
	}
}
