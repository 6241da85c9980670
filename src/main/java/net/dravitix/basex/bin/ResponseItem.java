/*
 * Describes how a caller reads the current result item: its XQJ kind and base type, optional extra
 * info, and its value as a char buffer, a reader or a byte stream.
 */
package net.dravitix.basex.bin;

import java.io.InputStream;
import java.io.Reader;
import java.nio.CharBuffer;

/**
 * The current item of a query result.
 */
public interface ResponseItem {

	/** The XQJ item kind of the item. */
	int getItemTypeCode();

	/** The XQJ base type of the item, 1 when it has none. */
	int getItemBaseType();

	boolean hasItemString();

	/** The item's extra info: a document's URI or a QName's namespace, else "". */
	String getItemString();

	CharBuffer getItemCharBuffer();

	Reader getItemReader();

	InputStream getItemStream();

	/** Whether the value comes as a stream. */
	boolean isStreamed();
}
