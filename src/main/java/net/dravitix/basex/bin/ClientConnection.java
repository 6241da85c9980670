/*
 * Client-server connection that talks to the server through a ServerSession and acts as its own
 * result stream and current item. setProperty fills the properties map, and initSession reads it
 * to validate the serverName, port, user and password settings, open the session and, optionally,
 * a database. prepareCommand replaces the current ServerResult with a new query; next and
 * advanceItem then step through it, copying each item's text into itemBuffer, which the getItem
 * readers serve from. executeCommand runs other commands, and insertItem serializes an XQItem and
 * sends it with an add, replace or store call. setProperty must run before initSession for the
 * connection settings to be seen.
 */
package net.dravitix.basex.bin;

import com.xqj2.XQInsertOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.HashMap;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;

import net.dravitix.basex.BaseXXQInsertOptions;

public class ClientConnection implements XQConnectionBase, ResponseItem,
		ResponseStream {
	private ServerSession serverSession = null;
	/**
	 * Raw connection settings keyed by name. setProperty does not store readOnly and defaultDb
	 * here directly, though setReadOnly writes readOnly back as a string.
	 */
	private HashMap properties = new HashMap();
	/**
	 * Result of the latest prepareCommand. It is closed and replaced on each new query, and the
	 * item accessors read it, so they need a prior successful next.
	 */
	private ServerResult currentResult = null;
	/**
	 * Holds the characters of the item most recently reached by advanceItem; getItemCharBuffer,
	 * getItemReader and getItemStream all read from it.
	 */
	private TextBuffer itemBuffer = new TextBuffer();
	private Tracer logger = null;
	private boolean readOnly = false;
	/**
	 * Flag sent with SET DEFAULTDB whenever a database is opened; it starts at C.DEFAULT_DB.
	 */
	private boolean defaultDb = C.DEFAULT_DB;
	/**
	 * A single buffer handed to every ClientStatement that newStatement creates, so those
	 * statements share it.
	 */
	private StringItemWriter sequenceBuffer = new StringItemWriter();
	/**
	 * Reused across executeCommand calls and reset before each command, so its size reflects only
	 * that command's output.
	 */
	private OutputBuffer outputBuffer = new OutputBuffer(false, 512);

	public ClientConnection() {
	}

	@Override
	public void initSession() {
		// Each setting must be present and non-blank or its own error is thrown. They are checked
		// in the order host, port, user, password.
		String host = (String) properties.get("serverName");
		String port = (String) properties.get("port");
		String user = (String) properties.get("user");
		String pass = (String) properties.get("password");

		if (host == null || host.trim().isEmpty()) {
			throw new XqjException("Must provide a 'serverName' property.",
					"XQJBX010");

		} else if (port == null || port.trim().isEmpty()) {
			throw new XqjException("Must provide a 'port' property.", "XQJBX011");

		} else if (user == null || user.trim().isEmpty()) {
			throw new XqjException("Must provide a 'user' property.", "XQJBX012");

		} else if (pass == null || pass.trim().isEmpty()) {
			throw new XqjException("Must provide a 'password' property.",
					"XQJBX013");
		}
		try {
			// The blank check trims but parseInt does not: a port of " 1984" passes the check and
			// then fails here with NumberFormatException, which is reported as XQJBX014.
			serverSession = new ServerSession(host, Integer.parseInt(port),
					user, pass);

			// A database is opened only when databaseName is set and non-blank; otherwise the
			// session connects without one.
			String databaseName = (String) properties.get("databaseName");
			if (databaseName != null && !databaseName.trim().isEmpty()) {
				try {
					serverSession.execute("OPEN " + databaseName);
					// Runs after OPEN and sends the defaultDb flag as true or false.
					serverSession.execute("SET DEFAULTDB " + defaultDb);
				} catch (IOException ioe) {

					// If OPEN or SET fails, the new session is closed before the error is
					// reported, so a failed init leaves no open session. Errors while closing are
					// ignored so the original message is kept.
					try {
						serverSession.close();
					} catch (Exception ignore) {
					}

					throw new XqjException(ioe.getMessage(), "XQJBX016");
				}
			}

		} catch (NumberFormatException nfe) {
			throw new XqjException("port property must be an integer between "
					+ "1-65535, perhaps 1984?", "XQJBX014", nfe);
		} catch (IOException ioe) {
			throw new XqjException(ioe.getMessage(), "XQJNC001", ioe);
		}
	}

	@Override
	public Statement newStatement() {
		return new ClientStatement(sequenceBuffer);
	}

	@Override
	public ResponseStream prepareCommand(Statement statement) {
		String query = statement.toString();
		try {
			// Only one result is open at a time: the earlier one is closed before the new query is
			// sent.
			if (currentResult != null) {
				currentResult.close();
				currentResult = null;
			}
			currentResult = serverSession.query(query, isReadOnly());
			// Returns this because the connection itself implements ResponseStream and serves
			// items from currentResult.
			return this;

		} catch (IOException ioe) {
			throw new XqjException(ioe.getMessage(), "XQJBX005", ioe);
		}
	}

	@Override
	public void executeCommand(Statement statement) {

		// Any command is refused in read-only mode, without checking whether it updates anything.
		if (this.isReadOnly()) {
			throw new XqjException(
					"Can not execute a command whilst in read-only " + "mode.",
					"XQJBX015");
		}

		outputBuffer.reset();
		try {
			String command = statement.toString();
			serverSession.execute(command, outputBuffer);
			// Empty output ends the call quietly. Otherwise the output is decoded with
			// ServerSession.DECODER and logged at level 3 only in debug mode.
			if (outputBuffer.size() == 0) {
				return;

			}
			if (logger.isDebug()) {
				logger.log(
						3,
						command
								+ ":\n"
								+ ServerSession.DECODER.decode(ByteBuffer.wrap(
										outputBuffer.toByteArray())).toString());
			}

		} catch (IOException ioe) {
			throw new XqjException(ioe.getMessage(), "XQJBX018", ioe);
		}
	}

	@Override
	public void closeSession() {
		try {
			serverSession.close();
		} catch (IOException ioe) {
			throw new XqjException(ioe.getMessage(), "XQJBX001", ioe);
		}
	}

	@Override
	public void setProperty(String key, String value) {
		// readOnly and defaultDb are parsed by Codec.parseBoolean, with the current value or
		// C.DEFAULT_DB as fallback. Every other key is stored verbatim for initSession and
		// insertItem.
		if ("readOnly".equals(key)) {
			setReadOnly(Codec.parseBoolean(value, isReadOnly()));
		} else if ("defaultDb".equals(key)) {
			defaultDb = Codec.parseBoolean(value, C.DEFAULT_DB);
		} else {
			properties.put(key, value);
		}
	}

	@Override
	public void insertItem(String path, XQItem item, XQInsertOptions options)
			throws XQException {
		// Throws if initSession has not completed or the session is closed, before the read-only
		// and databaseName checks.
		ensureOpen();
		if (this.readOnly) {
			throw new XqjException(
					"Can not insert data whist in read-only mode.",
					"XQJBX019", null);
		}
		// An insert requires a databaseName property even though the target path is passed
		// separately.
		if (properties.get("databaseName") == null) {
			throw new XqjException(
					"No 'databaseName' property specified.\nProvide"
							+ " this at the XQDataSource level prior to creating"
							+ " an XQConnection.", "XQJBX017");
		}

		// The whole item is serialized into memory first, and its bytes are wrapped in a new
		// stream for whichever call is chosen.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		item.writeItem(baos, null);

		int strategy;
		if (options == null) {

			// Without options, xs:hexBinary and xs:base64Binary items are stored and all others are
			// replaced.
			strategy = isBinaryType(item) ? BaseXXQInsertOptions.STORE
					: BaseXXQInsertOptions.REPLACE;

		} else if (options instanceof BaseXXQInsertOptions) {

			// Any strategy other than ADD, REPLACE or STORE is rejected below.
			strategy = ((BaseXXQInsertOptions) options).getInsertStrategy();

		} else {
			throw new IllegalArgumentException("XQInsertOptions argument "
					+ "should be a subclass of BaseXXQInsertOptions.");
		}

		try {
			if (strategy == BaseXXQInsertOptions.ADD) {
				serverSession.add(path, new ByteArrayInputStream(baos
						.toByteArray()));

			} else if (strategy == BaseXXQInsertOptions.REPLACE) {
				serverSession.replace(path, new ByteArrayInputStream(baos
						.toByteArray()));

			} else if (strategy == BaseXXQInsertOptions.STORE) {

				serverSession.store(path, new ByteArrayInputStream(baos
						.toByteArray()));

			} else {
				throw new XqjException("invalid insert strategy", "XQJBX010");
			}
		} catch (IOException ioe) {
			throw new XqjException(ioe.getMessage(), "XQJBX002", ioe);
		}
	}

	@Override
	public void clear() {
	}

	@Override
	public void flush() {
	}

	@Override
	public void setStreaming(boolean isStreaming) {
	}

	@Override
	public void setReadOnly(boolean readOnly) {

		// Only a real change updates the map, keeping its readOnly entry in step with the field.
		if (readOnly != this.readOnly) {
			this.readOnly = readOnly;
			properties.put("readOnly", String.valueOf(this.readOnly));

		}
	}

	public boolean isReadOnly() {

		return this.readOnly;
	}

	private void ensureOpen() {

		// null means initSession never created a session; a closed session is reported under a
		// different code.
		if (serverSession == null) {

			throw new XqjException("BaseX Connection not yet initialized.",
					"XQJBX004");

		} else if (serverSession.isClosed()) {

			throw new XqjException("BaseX Connection is closed.", "XQJBX003");
		}
	}

	@Override
	public boolean next() {
		// Advances only when another item exists, so next returns false at the end instead of
		// throwing as advanceItem would.
		if (hasNextItem()) {
			advanceItem();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public ResponseItem getItem() {
		return this;
	}

	public boolean hasNextItem() {
		try {
			// The IOException is wrapped unchecked because this method declares no checked
			// exceptions.
			return currentResult.hasNext();
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
	}

	public ResponseItem advanceItem() {
		if (!hasNextItem()) {
			throw new XqjException("There are no more items in the sequence.",
					"XQJBX009");
		}
		try {
			// Rewinds the buffer and loads the new item's text, so each call replaces the previous
			// item's characters.
			itemBuffer.setPosition(0);
			itemBuffer.setChars(currentResult.textValue().toCharArray());
			return this;
		} catch (IOException ioe) {
			throw new XqjException(ioe.getMessage(), "XQJBX006", ioe);
		}
	}

	@Override
	public int getItemTypeCode() {
		// Kind and base type come from the server's type id through the static mappings below.
		return typeIdToItemKind(currentResult.typeId());
	}

	@Override
	public int getItemBaseType() {
		return typeIdToBaseType(currentResult.typeId());
	}

	@Override
	public boolean hasItemString() {
		// True whenever the result's string value is non-empty.
		return !currentResult.stringValue().isEmpty();
	}

	@Override
	public String getItemString() {
		return currentResult.stringValue();
	}

	@Override
	public CharBuffer getItemCharBuffer() {
		return CharBuffer.wrap(itemBuffer.getChars(), itemBuffer.getOffset(),
				itemBuffer.getLength());
	}

	@Override
	public Reader getItemReader() {
		return new CharArrayReader(itemBuffer.toCharArray());
	}

	@Override
	public InputStream getItemStream() {

		// Encodes the buffered characters into memory through EncodingStreams and returns them as
		// bytes. The flush makes every encoded byte reach baos before it is read.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final Writer writer = EncodingStreams.newWriter(baos);
		try {
			writer.write(itemBuffer.getChars(), itemBuffer.getOffset(),
					itemBuffer.getLength());
			writer.flush();
			return new ByteArrayInputStream(baos.toByteArray());

		} catch (IOException ioe) {
			throw new XqjException(ioe.getMessage(), "XQJBX008", ioe);
		}
	}

	@Override
	public boolean isStreamed() {

		// Items are always fully buffered in itemBuffer, never streamed.
		return false;
	}

	public void setLogger(Tracer logger) {
		this.logger = logger;
	}

	public static final int typeIdToItemKind(int typeId) {

		// Ids below 32 index the item-kind table, and any other id maps to 1; for example, id 40
		// gives 1 without a lookup.
		return typeId < 32 ? C.TYPE_ID_TO_ITEM_KIND[typeId] : 1;
	}

	public static final int typeIdToBaseType(int typeId) {

		// Only ids of 32 and above, or from 10 to 15, index the base-type table; the rest map to
		// 1. For example, id 12 is looked up and id 20 gives 1.
		return (typeId >= 32 || (typeId <= 15 && typeId >= 10)) ? C.TYPE_ID_TO_BASE_TYPE[typeId]
				: 1;
	}

	private boolean isBinaryType(XQItem item) throws XQException {
		// Non-atomic items get type 0, which matches neither binary base type, so they count as
		// non-binary.
		int type = item.getItemType().getItemKind() == XQItemType.XQITEMKIND_ATOMIC
				? item.getItemType().getBaseType() : 0;
		return (type == XQItemType.XQBASETYPE_HEXBINARY || type == XQItemType.XQBASETYPE_BASE64BINARY);
	}
}
