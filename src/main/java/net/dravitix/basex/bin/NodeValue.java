/*
 * Reads the stream to its end as UTF-8 text, leaving the stream open, and keeps the given name.
 */
package net.dravitix.basex.bin;

import java.io.InputStream;

/**
 * Holder of an element read from a stream.
 */
public class NodeValue extends ItemBase {

	public void update(InputStream stream, String name) {
		text = new String(Codec.decode(stream), C.CHARSET);
		this.name = name;
	}
}
