/*
 * Declares what the session and statements need from a connection. Properties are set and then
 * initSession starts the session. Statements are built and then either run as commands or prepared
 * as result streams. Items are inserted at a path, and switches set streaming and read-only modes.
 */
package net.dravitix.basex.bin;

import com.xqj2.XQInsertOptions;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;

/**
 * A connection to BaseX, either over the server protocol or in-process.
 */
public interface XQConnectionBase {

	void initSession();

	Statement newStatement();

	ResponseStream prepareCommand(Statement statement);

	void executeCommand(Statement statement);

	void closeSession();

	void setProperty(String key, String value);

	void insertItem(String path, XQItem item, XQInsertOptions options) throws XQException;

	void clear();

	void flush();

	void setStreaming(boolean isStreaming);

	void setReadOnly(boolean readOnly);
}
