/*
 * Collects query text and compiles it against a BaseX context.
 */
package net.dravitix.basex.bin;

import org.basex.core.Context;
import org.basex.query.QueryProcessor;

/**
 * A statement run in-process on a BaseX context.
 */
public class EmbeddedStatement implements Statement {

	private final Context context;
	private final StringBuilder text = new StringBuilder();

	public EmbeddedStatement(Context context) {
		this.context = context;
	}

	@Override
	public void write(String text) {
		this.text.append(text);
	}

	/**
	 * Each call builds a new QueryProcessor from all the text written so far; text written
	 * afterwards reaches only later calls.
	 */
	public QueryProcessor getQueryProcessor() {
		return new QueryProcessor(text.toString(), context);
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
