/*
 * A holder with one public string field, value, which starts as null.
 */
package net.dravitix.basex.bin;

/**
 * A source token.
 */
public class Token {

	public String value;
}
