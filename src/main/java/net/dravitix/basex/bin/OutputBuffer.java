/*
 * Collects written bytes in a growable array and, when escaping is on, puts a 0xFF byte before
 * each 0x00 or 0xFF. Writing 0x41 stores one byte; writing 0x00 stores 0xFF 0x00. The array form
 * of write sends each byte through the single-byte form, so both forms escape the same way.
 */
package net.dravitix.basex.bin;

import java.io.ByteArrayOutputStream;

/**
 * A growable in-memory byte sink. When created with escaping on, each 0x00 and 0xFF byte written
 * is stored with a 0xFF byte in front of it, as the BaseX server protocol wants streamed input.
 */
public class OutputBuffer extends ByteArrayOutputStream {

	private final boolean escape;

	/**
	 * @param escape whether 0x00 and 0xFF bytes are prefixed by 0xFF as they are written
	 * @param capacity initial capacity in bytes
	 */
	public OutputBuffer(boolean escape, int capacity) {
		super(capacity);
		this.escape = escape;
	}

	@Override
	public synchronized void write(int b) {
		// Masking turns a negative byte such as (byte) 0xFF into 255, because the array form
		// passes signed bytes.
		int value = b & 0xFF;
		if (escape && (value == 0 || value == 0xFF)) {
			super.write(0xFF);
		}
		super.write(b);
	}

	@Override
	public synchronized void write(byte[] bytes, int offset, int length) {
		if (!escape) {
			super.write(bytes, offset, length);
			return;
		}
		for (int i = offset; i < offset + length; i++) {
			// Escaping can grow the stored data to twice the length written, for example for input
			// made only of 0x00 bytes.
			write(bytes[i]);
		}
	}
}
