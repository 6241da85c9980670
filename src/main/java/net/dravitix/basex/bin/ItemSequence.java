package net.dravitix.basex.bin;

/**
 * A sequence that grows across reads. It keeps a copy of each appended item's text, since the
 * holders it is given are reused.
 */
public class ItemSequence extends ItemBase {

	/**
	 * Appends the item's text; the caller sets the sequence's type, typed or not.
	 */
	public void append(ItemBase item, boolean typed) {
		text = text + item.text;
	}
}
