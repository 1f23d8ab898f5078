/*
 * Tests the MSL mosaic finders on sol 42 through two archives. One is an S3StandIn bucket with
 * every mosaic directly under rdr/; the other is a local tree served by TestGateway under w10n,
 * behind a login. checkSol42 holds the shared expectations, so both finders must agree on listing,
 * groups, thumbnail, stereo and display. When a display is present, answerLogin and fill operate
 * the Swing login dialog from a background thread; headless runs log in through TestGateway
 * instead.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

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
import jpl.mipl.mars.viewer.security.CredentialManager;
import jpl.mipl.mars.viewer.security.TestGateway;
import stubs.gateway.GatewayServer;

class MslMosaicImageFileFindersTest {

	static final String BUCKET = "mosaic-bucket";

	/** An MSL mosaic name of sol 42: instrument and eye, product type, sample type and version put in. */
	static String name(String inst, String type, char sample, char version) {
		// Example: name("NL", "EDR", 'F', '1') gives "NLB_EDR00042CYL012F0345_NCAM00206_M1.IMG";
		// every mosaic here is sol 42.
		return inst + "B_" + type + "00042CYL012" + sample + "0345_NCAM00206_M" + version + ".IMG";
	}

	static final String EDR_1 = name("NL", "EDR", 'F', '1'), EDR_2 = name("NL", "EDR", 'F', '2'),
			EDR_T = name("NL", "EDR", 'T', '1'), EDR_R = name("NR", "EDR", 'F', '1'), EDR_M = name("ML", "EDR", 'F', '1'),
			XYZ_1 = name("NL", "XYZ", 'F', '1'), XYZ_2 = name("NL", "XYZ", 'F', '2'), XYZ_T = name("NL", "XYZ", 'T', '1'),
			RNG = name("NL", "RNG", 'F', '1'), XYZ_R = name("NR", "XYZ", 'F', '1');
	static final List<String> SOL_42 = List.of(EDR_1, EDR_2, EDR_T, EDR_R, EDR_M, XYZ_1, XYZ_2, XYZ_T, RNG, XYZ_R);

	@BeforeAll
	static void archive() throws Exception {
		for (String mosaic : SOL_42) {
			// In S3 all types share one flat rdr/ folder, so the finder has to tell EDRs from RDRs
			// by name alone.
			S3StandIn.put(BUCKET, "MSL/sol/00042/opgs/rdr/" + mosaic, new byte[1]);
		}
	}

	static List names(MarsImageFileFinder finder, List paths) {
		// Sorted file names, so the assertions do not depend on listing order.
		return paths.stream().map(p -> finder.extractFilename(p.toString())).sorted().toList();
	}

	/** Checks the EDRs and RDRs of sol 42, the source, thumbnail and stereo pair of its EDR; returns the EDRs. */
	static List checkSol42(MarsImageFileFinder finder) throws Exception {
		EdrQuery query = new EdrQuery();
		query.setSol(42);
		List edrs = finder.queryEdrs(query).getEdrs();
		// Sorted: MLB before NLB, and sample F before T; EDR_1 is left out in favour of version 2.
		assertEquals(List.of(EDR_M, EDR_2, EDR_T, EDR_R), names(finder, edrs));
		// EDR_2 is found by suffix because the listing order is not assumed.
		String edr = edrs.stream().filter(e -> e.toString().endsWith(EDR_2)).findFirst().get().toString();
		// The thumbnail is expected in the same folder, so its path is the EDR path with the file
		// name swapped.
		String thumb = edr.replace(EDR_2, EDR_T);

		RdrQuery rdrQuery = new RdrQuery();
		rdrQuery.setEdrGroup(Arrays.asList(edr, thumb));
		RdrResult rdrs = finder.queryRdrs(rdrQuery);
		List full = rdrs.getRdrsFor(edr);
		assertEquals(edr, full.get(0));
		// After the EDR come RNG and XYZ version 2; XYZ_1 and the right-eye XYZ are excluded.
		assertEquals(List.of(RNG, XYZ_2), names(finder, full.subList(1, full.size())));
		assertEquals(thumb, rdrs.getRdrsFor(thumb).get(0));
		assertEquals(List.of(EDR_T, XYZ_T), names(finder, rdrs.getRdrsFor(thumb)));

		assertEquals(edr, finder.getSourceProductPath(edr));
		assertEquals(thumb, finder.getEdrThumbnail(edr, edrs));
		assertTrue(finder.isStereoPair(edr, edr.replace(EDR_2, EDR_R)));
		// XYZ in a cylindrical mosaic displays as XYZCYL.
		assertEquals("XYZCYL", finder.getUIContext().getTypeShortDisplay(XYZ_1));
		assertEquals("00042", finder.formatSol(42));
		return edrs;
	}

	@Test
	void queriesS3ArchiveThroughFactory() throws Exception {
		MarsImageFileFinder finder = MarsImageFileFinderFactory.createInstance("MSL_MOSAIC_OCS_S3", S3StandIn.url(BUCKET, "MSL/sol/"));
		assertTrue(checkSol42(finder).get(0).toString().startsWith("https://127.0.0.1:"));
		// A root ending in a year gives three-digit days.
		assertEquals("005", new MslMosaicOcsAwsS3ImageFileFinder(S3StandIn.url(BUCKET, "MSL/2013/")).formatSol(5));
		// A missing bucket fails in the constructor with code -3025.
		assertEquals(-3025, assertThrows(FileFinderException.class,
				() -> new MslMosaicOcsAwsS3ImageFileFinder(S3StandIn.url("no-such-bucket", "MSL/sol/"))).getErrorCode());
	}

	/** Answers the next login dialog with the user and password, from another thread. */
	static void answerLogin(String user, String password) {
		// Polls every 50 ms up to 600 times, about 30 seconds, for the first showing JDialog,
		// answers it once, then ends. With no display no window appears and the thread simply runs
		// out.
		Thread thread = new Thread(() -> {
			for (int i = 0; i < 600; i++) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						// Filling the fields and setting OK_OPTION run on the event thread, as
						// Swing requires.
						SwingUtilities.invokeLater(() -> fill(window, user, password).setValue(JOptionPane.OK_OPTION));
						return;
					}
				}
				try {
					Thread.sleep(50);
				}
				catch (InterruptedException e) {
					return;
				}
			}
		});
		// A daemon thread, so an unanswered wait never keeps the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	/** Types the user and password into the fields under the container; returns the option pane among them. */
	static JOptionPane fill(Container container, String user, String password) {
		// Starts with the container itself if it is the option pane; an option pane found deeper
		// replaces it.
		JOptionPane pane = container instanceof JOptionPane ? (JOptionPane) container : null;
		for (Component c : container.getComponents()) {
			// JPasswordField extends JTextField, so both field kinds enter here and the inner
			// check picks the password or the user name.
			if (c instanceof JTextField) {
				((JTextField) c).setText(c instanceof JPasswordField ? password : user);
			}
			else if (c instanceof Container) {
				JOptionPane inner = fill((Container) c, user, password);
				// A null from a subtree keeps the pane found so far.
				pane = inner == null ? pane : inner;
			}
		}
		return pane;
	}

	@Test
	void queriesW10nArchiveBehindLogin(@TempDir Path dir) throws Exception {
		Path sol = Files.createDirectories(dir.resolve("w10n/msl/sol/00042/opgs"));
		for (String mosaic : SOL_42) {
			// The w10n tree splits by type and instrument: EDRs under edr/ and others under rdr/,
			// with M names in mcam and the rest in ncam.
			String folder = (mosaic.contains("EDR") ? "edr/" : "rdr/") + (mosaic.startsWith("M") ? "mcam" : "ncam");
			Files.write(Files.createDirectories(sol.resolve(folder)).resolve(mosaic), new byte[1]);
		}
		GatewayServer server = TestGateway.start(dir);
		String root = TestGateway.base(server) + "/w10n/msl/sol";
		try {
			// The credential is cleared so the constructor has to ask for a login.
			CredentialManager.getManager().setCredential(null);
			answerLogin(TestGateway.USER, "wrong");
			// The wrong password makes construction fail with -3025.
			assertEquals(-3025, assertThrows(FileFinderException.class, () -> new MslMosaicOdsW10nImageFileFinder(root)).getErrorCode());
			// Without a display no dialog can be answered, so the test logs in to the server
			// directly.
			if (GraphicsEnvironment.isHeadless()) {
				TestGateway.login(server);
			}
			else {
				answerLogin(TestGateway.USER, TestGateway.PASSWORD);
			}
			MarsImageFileFinder finder = MarsImageFileFinderFactory.createInstance("MSL_MOSAIC_ODS_W10N", root);
			assertTrue(CredentialManager.getManager().getCredential().isSet());
			// EDR paths are w10n URLs under the root's 00042/opgs/edr/ folder.
			assertTrue(checkSol42(finder).get(0).toString().startsWith(root + "/00042/opgs/edr/"));
		}
		finally {
			server.stop();
			// The credential is cleared again so later tests do not inherit this login.
			CredentialManager.getManager().setCredential(null);
		}
	}
}
