/*
 * Checks how Instruction turns the (line, column) positions of an ExecContext into offsets, which
 * are indexes of matching pairs in the context's table, and how it keeps children and token text.
 * context() gives pairs 1:1, 2:5 and 3:9 at indexes 0 to 2. Which position each resolve call uses
 * depends on the number passed to the constructor.
 */
package net.dravitix.basex.bin;

import static org.junit.Assert.*;

import org.junit.Test;

public class InstructionTest {

	/** Table pairs (1,1) (2,5) (3,9); current position 2:5 to 3:9, previous 1:1. */
	static ExecContext context() {
		ExecContext c = new ExecContext();
		c.table.keys = new int[] { 1, 2, 3 };
		c.table.values = new int[] { 1, 5, 9 };
		c.table.size = 3;
		c.position.startLine = 2;
		c.position.startColumn = 5;
		c.position.endLine = 3;
		c.position.endColumn = 9;
		c.previous.startLine = 1;
		c.previous.startColumn = 1;
		return c;
	}

	@Test
	public void buildsTree() {
		ExecContext c = context();
		Instruction root = new Instruction(c, 8);
		root.resolveStart();
		root.resolveEnd();
		assertArrayEquals(new int[] { 2, 5, 1, 3, 9, 0 }, new int[] { root.startLine, root.startColumn,
				root.startOffset, root.endLine, root.endColumn, root.endOffset });
		Instruction previous = new Instruction(c, 144);
		previous.resolveStart();
		assertEquals(0, previous.startOffset);
		assertEquals(1, previous.endOffset);
		Instruction end = new Instruction(c, 31);
		end.resolveEnd();
		assertEquals(2, end.endOffset);
		root.setChild(end, 2);
		root.setChild(previous, 0);
		// Setting a child at index 2 gives a count of three, and the unset slot 1 reads back as
		// null.
		assertEquals(3, root.childCount());
		assertSame(previous, root.getChild(0));
		assertNull(root.getChild(1));
		assertSame(end, root.getChild(2));
		c.table.offset = 9;
		Token t = new Token();
		t.value = "abc";
		end.setToken(t);
		assertEquals("abc", end.getText());
		// With table.offset set to 9, the offsets after setToken are 7 and 10, three apart, which
		// is the length of "abc".
		assertEquals(7, end.startOffset);
		assertEquals(10, end.endOffset);
		// toString gives the number passed to the constructor.
		assertEquals("144", previous.toString());
	}

	@Test
	public void pairNotInTable() {
		ExecContext c = context();
		c.position.startColumn = 6;
		Instruction i = new Instruction(c, 8);
		i.resolveStart();
		// The pair 2:6 is not in the table, so the offset comes out as Integer.MIN_VALUE.
		assertEquals(Integer.MIN_VALUE, i.startOffset);
		// (0,0) is index 0 even with an empty table
		c = new ExecContext();
		i = new Instruction(c, 8);
		i.resolveStart();
		assertEquals(0, i.startOffset);
	}
}
