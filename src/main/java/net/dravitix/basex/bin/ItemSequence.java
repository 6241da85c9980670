/*
 * Holds a document sequence's text taken from another holder.
 */
package net.dravitix.basex.bin;

/**
 * The sequence holder for documents. It keeps a copy of the item's text, since the holders it is
 * given are reused.
 */
public class ItemSequence extends ItemBase {

	/**
	 * Takes the item's text in place of the one before; the caller sets the sequence's type, typed
	 * or not.
	 */
	public void update(ItemBase item, boolean typed) {
		// Strings are immutable, so the shared reference survives the source holder being
		// refilled.
		text = item.text;
	}
}
