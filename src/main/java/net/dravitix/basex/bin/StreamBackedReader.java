/*
 * Decodes a byte stream with the C.CHARSET charset. The stream is attached by setStream, and
 * calling it again switches to a new stream.
 */
package net.dravitix.basex.bin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A reader over a UTF-8 stream set after construction.
 */
public class StreamBackedReader extends Reader {

	private Reader reader;

	public void setStream(InputStream stream) {
		reader = new InputStreamReader(stream, C.CHARSET);
	}

	@Override
	public int read(char[] chars, int offset, int length) throws IOException {
		// Calling read or close before setStream throws NullPointerException, because reader is
		// still null.
		return reader.read(chars, offset, length);
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
