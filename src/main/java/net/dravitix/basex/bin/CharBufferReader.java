/*
 * Turns the bytes an embedded connection serialized into characters and exposes them as a
 * CharBuffer; load must run before toCharBuffer, or the buffer shows the chars of the previous
 * load.
 */
package net.dravitix.basex.bin;

import java.nio.CharBuffer;

import org.basex.io.out.ArrayOutput;

/**
 * Reads an embedded connection's serialized item back as characters.
 */
public class CharBufferReader {

	private final EmbeddedConnection connection;

	public CharBufferReader(EmbeddedConnection connection) {
		this.connection = connection;
	}

	/** Decodes the connection's itemOutput into its serializeBuffer. */
	public void load() {
		ArrayOutput output = connection.itemOutput;
		// Only size() bytes are decoded, since the backing array can be longer than the written
		// output.
		connection.serializeBuffer.setChars(new String(output.buffer(), 0, (int) output.size(),
				C.CHARSET).toCharArray());
	}

	public CharBuffer toCharBuffer() {
		TextBuffer buffer = connection.serializeBuffer;
		// CharBuffer.wrap shares the array and does not copy it.
		return CharBuffer.wrap(buffer.getChars(), buffer.getOffset(), buffer.getLength());
	}
}
