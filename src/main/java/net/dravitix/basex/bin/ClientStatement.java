/*
 * Builds statement text in a StringItemWriter passed in from outside; creating the statement
 * empties that writer's buffer, so text an earlier statement left there is discarded.
 */
package net.dravitix.basex.bin;

/**
 * A statement that writes into the connection's shared buffer, emptied when the statement is made.
 */
public class ClientStatement implements Statement {

	private final StringItemWriter buffer;

	public ClientStatement(StringItemWriter buffer) {
		this.buffer = buffer;
		buffer.getBuffer().setLength(0);
	}

	@Override
	public void write(String text) {
		buffer.write(text);
	}

	@Override
	public String toString() {
		return buffer.toString();
	}
}
