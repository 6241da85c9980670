/*
 * Copies the response's item character buffer into the holder's text as a String.
 */
package net.dravitix.basex.bin;

/**
 * Holder of a node() item, read from the response's characters.
 */
public class ElementValue extends ItemBase {

	public void update(ResponseItem response) {
		text = response.getItemCharBuffer().toString();
	}
}
