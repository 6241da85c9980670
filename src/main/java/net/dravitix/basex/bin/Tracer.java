/*
 * Filters messages by level. log writes a message and a line separator, flushing each time, only
 * when the writer is set, the tracer's level is positive and the message level does not exceed the
 * tracer's.
 */
package net.dravitix.basex.bin;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes trace messages up to its level to a writer: 2 verbose, 3 debug, 4 item calls.
 */
public class Tracer {

	private final Writer writer;
	private final int level;

	public Tracer(Writer writer, int level) {
		this.writer = writer;
		this.level = level;
	}

	public boolean isEnabled() {
		return writer != null && level > 0;
	}

	public boolean isVerbose() {
		return isEnabled() && level >= 2;
	}

	public boolean isDebug() {
		return isEnabled() && level >= 3;
	}

	public void log(int level, String message) {
		// A tracer at level 3 writes messages of levels 1 to 3 and drops level 4.
		if (!isEnabled() || level > this.level)
			return;
		try {
			writer.write(message + System.lineSeparator());
			writer.flush();
		} catch (IOException e) {
			// Write failures are rethrown unchecked with vendor code XQJTR001.
			throw new XqjException(e.getMessage(), "XQJTR001", e);
		}
	}
}
