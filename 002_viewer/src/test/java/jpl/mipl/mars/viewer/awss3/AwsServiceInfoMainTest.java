/*
 * Runs two command-line mains and checks what they print.
 */
package jpl.mipl.mars.viewer.awss3;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class AwsServiceInfoMainTest {

	/**
	 * Captures System.out, discards System.err, and restores both in finally even when the
	 * runnable throws.
	 */
	static String run(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		PrintStream oldErr = System.err;
		System.setErr(new PrintStream(new ByteArrayOutputStream()));
		try {
			r.run();
		} finally {
			System.setOut(old);
			System.setErr(oldErr);
		}
		return bytes.toString();
	}

	@Test
	void infoMainPrintsRegionBucketAndPathOrFailure() {
		String out = run(() -> AwsServiceInfoBase.main(new String[] {
				"https://demo-bucket.s3.us-west-2.amazonaws.com/M20/sol/", "not a url" }));
		assertTrue(out.contains("Region: us-west-2\nBucket: demo-bucket\nPath  : M20/sol/\n"), out);
		// An unparsable URL must still print its header and a failure line instead of ending the
		// run.
		assertTrue(out.contains("Testing URL not a url\nWell that failed..."), out);
	}

	@Test
	void coreServiceMainPrintsTheUrlsGiven() {
		String out = run(() -> AwsS3CoreServiceBase.main(new String[] { "u1", "u2" }));
		// Each URL gets a blank line and its header, in argument order.
		assertEquals("\nTesting URL u1\n\nTesting URL u2\n", out);
	}
}
