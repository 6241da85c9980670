/*
 * Streams the Base64 encoding of a source. It fills up to 3072 source bytes at a time and encodes
 * each block into 4096 characters, so output is produced as it is read. reset lets one instance be
 * reused with a new source.
 */
package net.dravitix.basex.bin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Base64;

/**
 * The base64 text of a binary stream, read as it is encoded.
 */
public class StreamReader extends InputStream {

	private InputStream source;
	private final byte[] block = new byte[3 * 1024];
	private byte[] encoded;
	private int position;

	public StreamReader(InputStream source) {
		reset(source);
	}

	public StreamReader reset(InputStream source) {
		this.source = source;
		encoded = new byte[0];
		position = 0;
		return this;
	}

	@Override
	public int read() throws IOException {
		if (position == encoded.length) {
			// Whole blocks of three bytes keep the base64 text free of inner padding.
			int length = 0;
			for (int r; length < block.length
					&& (r = source.read(block, length, block.length - length)) != -1;)
				length += r;
			if (length == 0)
				return -1;
			// Only the final block can be short; 4 leftover bytes encode to 8 characters ending in
			// "==".
			encoded = Base64.getEncoder().encode(Arrays.copyOf(block, length));
			position = 0;
		}
		// Base64 output is ASCII, so each returned byte is non-negative and cannot be confused
		// with -1.
		return encoded[position++];
	}

	@Override
	public void close() throws IOException {
		source.close();
	}
}
