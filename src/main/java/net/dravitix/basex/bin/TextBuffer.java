/*
 * Views a char array from an offset to its end. setChars keeps the caller's array itself, while
 * toCharArray returns a copy. For an array of length 10 and position 4, getLength is 6.
 */
package net.dravitix.basex.bin;

import java.util.Arrays;

/**
 * Characters from a position to the end of an array.
 */
public class TextBuffer {

	private char[] chars = new char[0];
	private int position = 0;

	public void setPosition(int position) {
		this.position = position;
	}

	public void setChars(char[] chars) {
		this.chars = chars;
	}

	public char[] getChars() {
		return chars;
	}

	public int getOffset() {
		return position;
	}

	public int getLength() {
		return chars.length - position;
	}

	public char[] toCharArray() {
		return Arrays.copyOfRange(chars, position, chars.length);
	}

	public void clear() {
		chars = new char[0];
		position = 0;
	}
}
