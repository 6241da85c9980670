/*
 * Copies a range of characters into a new String, so later changes to the source array don't reach
 * the holder.
 */
package net.dravitix.basex.bin;

/**
 * Holder of a document, comment, text, namespace, attribute or processing-instruction node.
 */
public class DocumentNode extends ItemBase {

	public void update(char[] chars, int offset, int length) {
		text = new String(chars, offset, length);
	}
}
