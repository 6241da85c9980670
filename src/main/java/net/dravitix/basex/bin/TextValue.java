/*
 * Stores an atomic value's characters as a string and returns that string as its value. It writes
 * the text through the inherited writeText and ignores the properties.
 */
package net.dravitix.basex.bin;

import java.io.Writer;
import java.util.Properties;

/**
 * Holder of an atomic value read as characters.
 */
public class TextValue extends AtomicItem {

	public void update(char[] chars, int offset, int length) {
		text = new String(chars, offset, length);
	}

	@Override
	public String getStringValue() {
		return text;
	}

	@Override
	public void writeItem(Writer writer, Properties props) {
		writeText(writer);
	}
}
