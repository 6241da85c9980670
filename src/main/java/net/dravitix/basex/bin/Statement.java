/*
 * A query or command text filled through write and read back through toString.
 */
package net.dravitix.basex.bin;

/**
 * Holds the text of a query or command; toString() returns it.
 */
public interface Statement {

	void write(String text);
}
