/*
 * Immutable holder of one insert strategy code chosen at construction, with the three codes it is
 * meant to carry given as constants.
 */
package net.dravitix.basex;

import com.xqj2.XQInsertOptions;

/**
 * Chooses how an item is inserted into a BaseX database.
 */
public class BaseXXQInsertOptions extends XQInsertOptions {

	public static final int REPLACE = 1;
	public static final int ADD = 2;
	public static final int STORE = 3;

	private final int insertStrategy;

	public BaseXXQInsertOptions(int insertStrategy) {
		this.insertStrategy = insertStrategy;
	}

	public int getInsertStrategy() {
		return insertStrategy;
	}
}
