/*
 * Builds an OutputStreamWriter in a named encoding or in UTF-8, can start it with a byte order
 * mark, and turns encoding failures into XqjException.
 */
package net.dravitix.basex.bin;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Writers over byte streams in a given encoding.
 */
public final class EncodingStreams {

	private EncodingStreams() {
	}

	/**
	 * A writer in the encoding (UTF-8 when null), which first writes a byte order mark when asked.
	 */
	public static Writer createWriter(OutputStream stream, String encoding, boolean byteOrderMark) {
		try {
			// An unknown encoding name throws UnsupportedEncodingException here and becomes
			// XQJES001; a failed write of the mark becomes XQJES002.
			OutputStreamWriter writer = encoding == null ? newWriter(stream)
					: new OutputStreamWriter(stream, encoding);
			// Java's UTF-16 encoder writes its own byte order mark
			if (byteOrderMark && !"UTF-16".equals(writer.getEncoding()))
				writer.write('\uFEFF');
			// The writer is left open; the caller owns it and closes it.
			return writer;
		} catch (UnsupportedEncodingException e) {
			throw new XqjException("Unsupported encoding " + encoding, "XQJES001", e);
		} catch (IOException e) {
			throw new XqjException(e.getMessage(), "XQJES002", e);
		}
	}

	public static OutputStreamWriter newWriter(OutputStream stream) {
		return new OutputStreamWriter(stream, C.CHARSET);
	}
}
