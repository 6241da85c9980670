/*
 * Builds, once when the class loads, a table of 145 strings in which each index from 0 to 144
 * holds its own decimal text, so names[7] is "7".
 */
package net.dravitix.basex.bin;

/**
 * Display names of the opcodes. The names are not part of these sources, so each opcode up to the
 * highest one used (144) is rendered as its number.
 */
public final class OpcodeNames {

	public static final String[] names = new String[145];

	static {
		for (int i = 0; i < names.length; i++)
			names[i] = Integer.toString(i);
	}

	private OpcodeNames() {
	}
}
