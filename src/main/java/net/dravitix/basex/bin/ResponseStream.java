/*
 * A cursor over result items: next advances it and getItem returns the current item.
 */
package net.dravitix.basex.bin;

/**
 * The items of a query result, read one after the other.
 */
public interface ResponseStream {

	boolean next();

	ResponseItem getItem();
}
