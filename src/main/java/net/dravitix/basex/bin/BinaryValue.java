/*
 * Fills the holder's text by reading the stream to its end and decoding those bytes as UTF-8; the
 * stream stays open.
 */
package net.dravitix.basex.bin;

import java.io.InputStream;

/**
 * Holder of an atomic value read from a stream: a lazily read string, or the base64 text of a
 * lazily read binary.
 */
public class BinaryValue extends TextValue {

	public void update(InputStream stream) {
		text = new String(Codec.decode(stream), C.CHARSET);
	}
}
