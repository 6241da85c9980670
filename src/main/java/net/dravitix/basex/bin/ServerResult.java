/*
 * Holds three parallel lists of one query result, with a type id, an extra info and a UTF-8 value
 * per item, all indexed by one cursor. The cursor starts at -1, so textValue must be called before
 * typeId or stringValue. Each textValue step drops the previous value to free memory. After close,
 * hasNext is false and the accessors throw IllegalStateException.
 */
package net.dravitix.basex.bin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The items of one query result from a BaseX server, read in full by {@link ServerSession} and
 * handed out one at a time: the BaseX type id, the serialized value and, for documents,
 * attributes and QNames, the extra info (document URI or namespace URI).
 */
public class ServerResult {

	private final List<Integer> types;
	private final List<String> infos;
	private final List<byte[]> values;
	/**
	 * Index of the current item; with three items textValue moves it to 0, 1 and 2, and hasNext is
	 * false at 2.
	 */
	private int position = -1;
	private boolean closed;

	/**
	 * @param types the BaseX type id of each item
	 * @param infos the extra info of each item, the literal "" for items that carry none
	 * @param values the serialized value of each item, UTF-8 encoded
	 */
	ServerResult(List<Integer> types, List<String> infos, List<byte[]> values) {
		this.types = types;
		this.infos = infos;
		this.values = values;
	}

	/** Tells whether another item follows the current one. */
	public boolean hasNext() throws IOException {
		return !closed && position + 1 < values.size();
	}

	/** Moves to the next item and returns its serialized value. */
	public String textValue() throws IOException {
		if (!hasNext()) {
			// The message tells a closed result apart from one that is used up.
			throw new IOException(closed ? "The result is closed."
					: "There are no more items in the result.");
		}
		if (position >= 0) {
			// Only the previous value is released; types and infos stay, and they are still read
			// through the new position.
			values.set(position, null);
		}
		position++;
		return new String(values.get(position), StandardCharsets.UTF_8);
	}

	/** Returns the BaseX type id of the current item. */
	public int typeId() {
		return types.get(current());
	}

	/** Returns the extra info of the current item, "" for an item that has none. */
	public String stringValue() {
		return infos.get(current());
	}

	/** Drops the cached items; the query is already closed on the server. */
	public void close() throws IOException {
		closed = true;
		// Nothing is sent to the server here; only the local values are cleared.
		values.clear();
	}

	private int current() {
		// Called before the first textValue, or after close, there is no current item.
		if (position < 0 || closed) {
			throw new IllegalStateException("No current item.");
		}
		return position;
	}
}
