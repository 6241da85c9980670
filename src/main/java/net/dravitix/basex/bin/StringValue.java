/*
 * update sets the inherited text field to a new string holding the given range of characters.
 */
package net.dravitix.basex.bin;

/**
 * Holder of an element read as characters.
 */
public class StringValue extends ItemBase {

	public void update(char[] chars, int offset, int length) {
		text = new String(chars, offset, length);
	}
}
