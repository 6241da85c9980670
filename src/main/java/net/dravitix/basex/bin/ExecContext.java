/*
 * Mutable state with public non-final fields, shared by reference: every holder of the same
 * instance sees updates to position, previous and table directly.
 */
package net.dravitix.basex.bin;

/**
 * What syntax-tree nodes resolve against: the current and previous source positions and the
 * table of line/column pairs.
 */
public class ExecContext {

	public static class Position {
		public int startLine;
		public int startColumn;
		public int endLine;
		public int endColumn;
	}

	public static class Table {
		/** The index of the current token's last character. */
		public int offset;
		public int size;
		/**
		 * Both arrays start empty, not null.
		 */
		public int[] keys = new int[0];
		public int[] values = new int[0];
	}

	public Position position = new Position();
	public Position previous = new Position();
	public Table table = new Table();
}
