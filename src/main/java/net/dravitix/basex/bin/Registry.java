/*
 * Keeps objects by integer key in a HashMap; registering a key again replaces its value, and get
 * returns null for a key never registered.
 */
package net.dravitix.basex.bin;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects registered under a number.
 */
public class Registry {

	private final Map<Integer, Object> entries = new HashMap<Integer, Object>();

	public void register(int key, Object value) {
		entries.put(key, value);
	}

	public Object get(int key) {
		return entries.get(key);
	}
}
