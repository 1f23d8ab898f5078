package jpl.mipl.mars.viewer.util;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jpl.mipl.io.streams.RandomAccessFileOutputStream;
import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Writes a rendered image to a file using the JAI encode operation. Meant to run off the event
 * thread. Outcomes go back to the Swing thread as a status property and, on failure, an error
 * dialog.
 */
public class SaveImageToFileRunner implements Runnable {

	/** the destination file */
	protected File file;
	/** The directory of the destination file */
	protected String directory;
	/** The name of the destination file */
	protected String filename;

	/** The image to be saved */
	protected RenderedOp roImage;
	/** The file to write to */
	protected String writeFilename;
	/** The file format to use when writing */
	protected String format;

	/**
	 * The property model of the application instance from which the save
	 * request originated. can be null - messages wont be passed back to the
	 * application.
	 */
	protected PropertyManager model;
	/**
	 * The JComponent that initiated this save. all error messages will be
	 * displayed relative to this component
	 */
	protected JComponent relativeComp;

	/**
	 * Creates a new SaveImageToFileRunner with 'file' as the destination.
	 */
	public SaveImageToFileRunner(RenderedOp roImage, File file) {
		this(roImage, file, null, null);
	}

	/**
	 * Creates a new SaveImageToFileRunner with 'file' as the destination.
	 */
	public SaveImageToFileRunner(RenderedOp roImage, File file,
			PropertyManager appModel, JComponent relativeComp) {
		this.file = file;
		this.roImage = roImage;
		this.model = appModel;
		this.relativeComp = relativeComp;
		// file must be non-null. The format is fixed here from the file name, so it cannot change
		// between construction and run().
		directory = file.getParent();
		filename = file.getName();
		format = getImageFormat(filename);
		writeFilename = file.getAbsolutePath();
	}

	/**
	 * Runs asynchronously to the event thread to avoid blocking user input.
	 */
	public void run() {
		try {
			saveFile();
		} catch (Exception e) {
			// Any exception, from opening the file through encoding, is reported here, so run()
			// never throws.
			e.printStackTrace();
			String exmesg = e.getMessage();
			setStatusMessages(
					"Save error occurred.",
					"Error occurred while attempting to write image to file.\n\nError message:\n"
							+ exmesg
							+ "\n\nSee stack trace for more information.\n");
		}
	}

	/**
	 * Saves the image 'roImage' to 'file'.
	 * 
	 * @throws Exception
	 */
	protected void saveFile() throws Exception {
		/** Start with a random access file for quicker random access */
		RandomAccessFile raf = new RandomAccessFile(writeFilename, "rw");
		try {
			raf.setLength(0);
			/**
			 * Use that file to create an OutputStream for an image encoder to use
			 */
			OutputStream out = new RandomAccessFileOutputStream(raf);

			ParameterBlockJAI pbj = new ParameterBlockJAI("encode");
			pbj.setSource(roImage, 0);
			pbj.setParameter("stream", out);
			pbj.setParameter("format", format);

			// The encode operation executes when created, so the bytes are written during this call.
			RenderedOp result = (RenderedOp) JAI.create("encode", pbj);
			// modifies roImage to discard its reference to the encoder

			if (result != null) {
				if (roImage != null) {
					roImage.removeSink(result);
				}
				out.close();
				out = null;
				raf.close();
				raf = null;
				result = null;
				System.gc();

				setStatusMessages("Save completed.", null);
			} else {
				setStatusMessages("Save error occurred.", "Error - Could not write to '" + file.getName() + "'");
			}
		} finally {
			if (raf != null) {
				raf.close();
			}
		}
	}

	/**
	 * Maps the extension, case-insensitively, to an encoder format name: "a.jpg" gives "JPEG",
	 * "b.TIF" gives "TIFF", "c.img" gives "pds", "d.vic" gives "vicar", "e.png" gives "PNG". No
	 * extension, or a trailing dot as in "f.", gives "TIFF".
	 */
	protected String getImageFormat(String fname) {
		String format = "TIFF";
		int extIdx = fname.lastIndexOf(".");
		if (extIdx != -1 && extIdx != fname.length() - 1) {
			format = fname.substring(extIdx + 1).toUpperCase();
			if (format.equals("JPG"))
				format = "JPEG";
			else if (format.equals("TIF"))
				format = "TIFF";
			else if (format.equals("IMG"))
				format = "pds";
			else if (format.equals("VIC"))
				format = "vicar";
		}
		return format;
	}

	protected void setStatusMessages(final String message, final String error_message) {
		// notifies the gui thread
		SwingUtilities.invokeLater(new Thread() {
			public void run() {
				// A null model only suppresses the status text. An error dialog is still shown.
				if (message != null && model != null) {
					model.setProperty("status_message",
							message);
				}
				if (error_message != null) {
					JOptionPane.showMessageDialog(relativeComp,
							error_message, "Save Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}

}
