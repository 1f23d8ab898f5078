/*
 * Adapts a RandomAccessFile to OutputStream. Each write goes to the file's current pointer and
 * advances it, so output lands wherever the file was last seeked or written. close is not
 * overridden, so closing this stream leaves the file open.
 */
package jpl.mipl.io.streams;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * An OutputStream that writes to a RandomAccessFile at its current position.
 */
public class RandomAccessFileOutputStream extends OutputStream {

	protected RandomAccessFile _file;

	public RandomAccessFileOutputStream(RandomAccessFile file) {
		_file = file;
	}

	public void write(int b) throws IOException {
		_file.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		_file.write(b, off, len);
	}
}
