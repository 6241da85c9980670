package net.dravitix.basex.bin;

/**
 * Gives the items of a result one after the other.
 */
public interface ItemIterator {

	/** The next item, or null at the end. */
	ItemBase next();
}
