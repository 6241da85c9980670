/*
 * In-process connection that runs queries and commands against a BaseX Context and serves as its
 * own result stream and current item. setProperty stores the credentials, database name and flags.
 * initSession then picks a context, either the shared default or one from a LocalSession login,
 * and opens the named database. prepareCommand parses, registers and compiles a statement's
 * QueryProcessor and keeps its iterator. next walks that iterator into currentItem, which the
 * getItem methods read, serializing it when needed. prepareCommand, executeCommand, insertItem and
 * closeSession each close any open query first, so only the latest QueryProcessor stays registered
 * with the context.
 */
package net.dravitix.basex.bin;

import com.xqj2.XQInsertOptions;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.CharBuffer;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQQueryException;

import net.dravitix.basex.BaseXXQInsertOptions;

import org.basex.api.client.LocalSession;
import org.basex.core.BaseXException;
import org.basex.core.Command;
import org.basex.core.Context;
import org.basex.core.cmd.ACreate;
import org.basex.core.cmd.Add;
import org.basex.core.cmd.Open;
import org.basex.core.cmd.Replace;
import org.basex.core.cmd.Set;
import org.basex.core.cmd.Store;
import org.basex.core.parse.CommandParser;
import org.basex.io.out.ArrayOutput;
import org.basex.io.serial.Serializer;
import org.basex.io.serial.SerializerMode;
import org.basex.query.QueryException;
import org.basex.query.QueryProcessor;
import org.basex.query.iter.Iter;
import org.basex.query.value.item.B64Lazy;
import org.basex.query.value.item.Item;
import org.basex.query.value.item.StrLazy;
import org.basex.server.LoginException;
import org.basex.util.options.BooleanOption;

public class EmbeddedConnection implements XQConnectionBase, ResponseItem,
		ResponseStream {
	/**
	 * Created once for the class and shared by every connection that has no user name; it is also
	 * passed to LocalSession for logins.
	 */
	private static final Context DEFAULT_CONTEXT = createContext();
	/**
	 * Iterator over the compiled query's results; closeQuery clears it together with currentItem.
	 */
	private Iter resultIterator;
	private Item currentItem;
	private QueryProcessor queryProcessor;
	private boolean readOnly = false;
	private String userName;
	private String password;
	private String databaseName;
	/**
	 * Stays null until setDefaultDb runs; openDatabase fills it with C.DEFAULT_DB if it is still
	 * unset.
	 */
	private BooleanOption defaultDbOption;
	private Context context;
	private Tracer logger;
	/**
	 * Serializer target reused for every item and reset before each serialization.
	 */
	ArrayOutput itemOutput = new ArrayOutput();
	private Serializer serializer = null;
	TextBuffer serializeBuffer = new TextBuffer();
	/**
	 * Built around this connection; load is called after each serialization so it picks up the new
	 * output.
	 */
	private CharBufferReader charBufferReader = new CharBufferReader(this);
	/**
	 * Created on the first id 79 stream and reset onto later streams instead of being rebuilt.
	 */
	private StreamReader streamReader = null;

	public EmbeddedConnection() {
	}

	private static final Context createContext() {

		return new Context();
	}

	@Override
	public void initSession() {
		openSession();
		openDatabase();
	}

	private void openSession() {
		// A missing or blank user name selects the shared context without logging in; otherwise a
		// LocalSession login supplies the context.
		if (userName == null || userName.trim().length() == 0) {
			context = DEFAULT_CONTEXT;

		} else {
			try {
				LocalSession session = new LocalSession(DEFAULT_CONTEXT, userName,
						password);
				context = session.context() ;

			} catch (LoginException | NullPointerException le) { // NPE: unknown user
				throw newXQException("Bad user credentials", "XQJNC001", null);
			}
		}
	}

	private void openDatabase() {
		// Without a databaseName, nothing is opened and no DEFAULTDB setting is sent.
		if (databaseName != null) {
			Command open = new Open(databaseName);
			if (defaultDbOption == null) {
				setDefaultDb(C.DEFAULT_DB);
			}
			// The Set command reuses the option's own value. The database is opened first, and
			// DEFAULTDB is applied afterwards.
			Command set = new Set(defaultDbOption, defaultDbOption.value());
			try {
				open.execute(context);
				set.execute(context);

			} catch (BaseXException bxe) {
				throw newXQException(bxe.getMessage(), "XQJBX009", bxe);
			}
		}
	}

	private void closeQuery() {
		// Closes the processor, unregisters it from the context and clears the item state; with no
		// open query it does nothing.
		if (queryProcessor != null) {
			queryProcessor.close();
			queryProcessor.unregister(context);
			queryProcessor = null;
			currentItem = null;
			resultIterator = null;
		}
	}

	@Override
	public ResponseStream prepareCommand(Statement statement) {
		closeQuery();
		// The statement must be an EmbeddedStatement. This connection takes over its processor,
		// which the next query or command closes.
		queryProcessor = ((EmbeddedStatement) statement).getQueryProcessor();
		try {
			// A parse failure happens before registration, so the processor is only dropped, not
			// unregistered.
			queryProcessor.parse();
		} catch (QueryException qe) {
			queryProcessor = null;
			throw newXQQueryException(qe.getMessage(), "XQJBX016", qe);
		}
		// Registration happens only after a successful parse; closeQuery undoes it later.
		queryProcessor.register(context);
		try {
			queryProcessor.compile();
			// The updating flag is checked after compile. An updating query in read-only mode is
			// closed and refused before any iteration.
			if (readOnly && queryProcessor.updating) {
				closeQuery();
				throw newXQException("Can not run updating XQuery statement "
						+ "while in read-only mode", "XQJBX004", null);
			}
			resultIterator = queryProcessor.iter();
		} catch (QueryException qe) {

			closeQuery();
			throw newXQQueryException(qe.getMessage(), "XQJBX003", qe);
		}
		return this;
	}

	@Override
	public Statement newStatement() {

		return new EmbeddedStatement(context);
	}

	@Override
	public void executeCommand(Statement statement) {
		closeQuery();
		try {
			// The statement text must hold exactly one command, because parseSingle is used.
			Command command = CommandParser.get(statement.toString(), context)
					.parseSingle();
			// Only updating commands are refused in read-only mode; reading commands still run.
			if (readOnly) {
				if (command.updating(context)) {
					throw newXQException(
							"can not execute updating commands "
									+ "while in read-only mode",
							"XQJBX012", null);
				}
			}

			// Command output is captured in memory, decoded with C.CHARSET and logged only when
			// the logger is in debug mode.
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			command.execute(context, stream);
			logMessage(statement.toString()
					+ "\n"
					+ new String(stream.toByteArray(), C.CHARSET));
		} catch (QueryException qe) {
			throw newXQException(qe.getMessage(), "XQJBX006", qe);
		} catch (BaseXException bxe) {
			throw newXQException(bxe.getMessage(), "XQJBX007", bxe);
		}
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// Takes effect on the next prepareCommand, executeCommand or insertItem; a query that is
		// already compiled is not checked again.
		this.readOnly = readOnly;
	}

	public void setDefaultDb(boolean defaultDb) {
		// Builds a new DEFAULTDB option holding the flag; it is sent only when openDatabase runs.
		this.defaultDbOption = new BooleanOption("DEFAULTDB", defaultDb);
	}

	@Override
	public void closeSession() {
		closeQuery();
		// Drops only this connection's reference; the shared static context is kept.
		context = null;
	}

	@Override
	protected void finalize() {
		closeSession();
	}

	@Override
	public void setProperty(String property, String value) {
		// Unknown properties are ignored, and a null password keeps the earlier value. Values for
		// readOnly and defaultDb go through parseBoolean, which throws on anything unrecognised.
		if ("user".equals(property)) {
			userName = value;
		} else if ("password".equals(property) && value != null) {
			password = value;
		} else if ("databaseName".equals(property)) {
			this.databaseName = value;
		} else if ("readOnly".equals(property)) {
			setReadOnly(parseBoolean(value));
		} else if ("defaultDb".equals(property)) {
			setDefaultDb(parseBoolean(value));
		}
	}

	@Override
	public void insertItem(String path, XQItem item, XQInsertOptions options)
			throws XQException {

		if (readOnly) {
			throw newXQException("Can not insert data whist in read-only mode.",
					"XQJBX011", null);
		}

		// Any open query is closed before the update command runs.
		closeQuery();

		int strategy;
		if (options == null) {
			strategy = isBinaryType(item) ? BaseXXQInsertOptions.STORE
					: BaseXXQInsertOptions.REPLACE;

		} else if (options instanceof BaseXXQInsertOptions) {
			strategy = ((BaseXXQInsertOptions) options).getInsertStrategy();

		} else {
			throw new IllegalArgumentException("XQInsertOptions argument "
					+ "should be a subclass of BaseXXQInsertOptions.");
		}

		Command command;
		if (strategy == BaseXXQInsertOptions.ADD) {
			command = new Add(path);

		} else if (strategy == BaseXXQInsertOptions.REPLACE) {
			command = new Replace(path);

		} else if (strategy == BaseXXQInsertOptions.STORE) {
			command = new Store(path);

		} else {
			throw newXQException("invalid insert strategy", "XQJBX010", null);
		}

		((ACreate) command).setInput(itemToStream(item));

		try {
			// Add, Replace and Store all take their content from the item, serialized to bytes by
			// itemToStream.
			command.execute(context);
		} catch (BaseXException bxe) {
			throw newXQException(bxe.getMessage(), "XQJBX008", bxe);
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
	public boolean next() {

		// Updating queries yield no items, so next returns false at once without touching the
		// iterator.
		if (queryProcessor.updating) {
			return false;
		}
		try {
			// A null from the iterator marks the end of the sequence.
			if ((currentItem = resultIterator.next()) != null) {
				return true;

			} else {
				return false;
			}
		} catch (QueryException qe) {
			throw newXQQueryException(qe.getMessage(), "XQJBX002", qe);
		}
	}

	@Override
	public ResponseItem getItem() {
		return this;
	}

	private final int currentTypeId() {

		// Returns the BaseX type id as a byte. The methods below map it through the same C tables
		// and ranges as ClientConnection's static helpers.
		return currentItem.typeId().asByte();
	}

	@Override
	public int getItemTypeCode() {

		int typeId = currentTypeId();
		return typeId < 32 ? C.TYPE_ID_TO_ITEM_KIND[typeId] : 1;
	}

	@Override
	public int getItemBaseType() {
		int typeId = currentTypeId();
		return (typeId >= 32 || (typeId <= 15 && typeId >= 10)) ? C.TYPE_ID_TO_BASE_TYPE[typeId]
				: 1;
	}

	@Override
	public boolean isStreamed() {
		int typeId = currentTypeId();
		// Only a lazily held string with id 38, or a lazy base64 item with id 79, counts as
		// streamed.
		return (typeId == 38 && currentItem instanceof StrLazy)
				|| (typeId == 79 && currentItem instanceof B64Lazy);
	}

	@Override
	public boolean hasItemString() {
		int typeId = currentTypeId();
		// Only ids 12, 13, 14 and 82 have extra info.
		return typeId == 12
				|| typeId == 13
				|| typeId == 14
				|| typeId == 82;
	}

	@Override
	public String getItemString() {

		// Items without extra info yield an empty string. For a 5-byte xdmInfo, 3 bytes from offset 1
		// are decoded.
		if (!hasItemString()) {
			return "";
		}
		// xdmInfo wraps the value in a leading and trailing byte
		final byte[] buffer = currentItem.xdmInfo();
		return new String(buffer, 1, buffer.length - 2, C.CHARSET);
	}

	@Override
	public CharBuffer getItemCharBuffer() {

		// Every call serializes the current item again and reloads charBufferReader before
		// wrapping it.
		serializeCurrentItem();
		return charBufferReader.toCharBuffer();
	}

	private StreamReader getStreamReader(InputStream stream) {
		// The first call creates the reader and later calls reset it onto the new stream. One
		// StreamReader therefore serves every id 79 stream from this connection.
		if (streamReader == null) {
			return streamReader = new StreamReader(stream);

		} else {
			return streamReader.reset(stream);
		}
	}

	@Override
	public Reader getItemReader() {
		// Reads through getItemStream, so it follows the same type-based choice of stream.
		StreamBackedReader reader = new StreamBackedReader();
		reader.setStream(getItemStream());
		return reader;

	}

	@Override
	public InputStream getItemStream() {

		final int type = currentTypeId();
		try {
			// Id 38 returns the item's own input directly, and id 79 passes it through the shared
			// StreamReader. Every other id is serialized to characters, converted to a stream and
			// logged as a verbose warning.
			if (type == 38) {
				return new BufferedInputStream(currentItem.input(null));

			} else if (type == 79) {
				return new BufferedInputStream(getStreamReader(currentItem
						.input(null)));

			} else {
				logMessage(true, "Internally streaming BaseX type "
						+ type
						+ ", despite it not actually being a Stream-able type."
						+ "\nThis means there is potentially a serious "
						+ "performance problem.");

				return Codec.charsToStream(getItemCharBuffer().toString()
						.toCharArray());
			}
		} catch (QueryException qe) {
			throw newXQException("Problem reading from stream.", "XQJBX014", qe);
		}
	}

	private void prepareSerializer() {
		// The serializer is created once and afterwards reset, together with its output and
		// buffer, before each item; a creation failure surfaces as XQJBX001.
		if (serializer != null) {
			itemOutput.reset();
			serializer.reset();
			serializeBuffer.clear();
		} else {
			try {
				serializer = Serializer.get(itemOutput, SerializerMode.API
						.get());
			} catch (IOException ioe) {

				throw newXQException("Error serializing item value",
						"XQJBX001", ioe);
			}
		}

	}

	private void serializeCurrentItem() {

		try {
			prepareSerializer();
			serializer.serialize(currentItem);
			// Loading after serialize lets the reader see the freshly written output.
			charBufferReader.load();

		} catch (IOException ioe) {
			throw newXQException("Error serializing item value", "XQJBX001",
					ioe);
		}
	}

	private static final XqjException newXQException(String message, String vendorCode,
			Throwable cause) {

		return new XqjException(message, vendorCode, cause);
	}

	private static final XqjException newXQQueryException(String message, String vendorCode,
			QueryException cause) {

		// The query error's message, QName, line and column go into an XQQueryException, which
		// becomes the cause of the returned exception.
		XQException xqe = new XQQueryException(cause.getMessage(), cause
				.qname().toJava(), cause.line(), cause.column(), -1);
		return new XqjException(message, vendorCode, xqe);
	}

	private void logMessage(String message) {
		logMessage(false, message);
	}

	private void logMessage(boolean verbose, String message) {
		if (logger != null) {
			// Verbose messages are logged at level 2 only in verbose mode, and other messages at
			// level 3 only in debug mode; without a logger nothing is logged.
			if (verbose && logger.isVerbose()) {
				logger.log(2, message);
			} else if (!verbose && logger.isDebug()) {
				logger.log(3, message);
			}
		}
	}

	public void setLogger(Tracer logger) {
		this.logger = logger;
	}

	private InputStream itemToStream(XQItem item) throws XQException {
		// Serializes the whole item into memory and returns it as a byte stream for the insert
		// command's input.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		item.writeItem(baos, null);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	private boolean isBinaryType(XQItem item) throws XQException {
		int type = item.getItemType().getItemKind() == XQItemType.XQITEMKIND_ATOMIC
				? item.getItemType().getBaseType() : 0;
		return (type == XQItemType.XQBASETYPE_HEXBINARY || type == XQItemType.XQBASETYPE_BASE64BINARY);
	}

	static final boolean parseBoolean(String value) {

		// Exact and case-sensitive: only yes, true, 1 and no, false, 0 are accepted. Anything
		// else, such as "TRUE" or null, throws IllegalArgumentException.
		if ("yes".equals(value) || "true".equals(value) || "1".equals(value)) {
			return true;
		} else if ("no".equals(value) || "false".equals(value)
				|| "0".equals(value)) {
			return false;
		} else {
			throw new IllegalArgumentException("'" + value
					+ "' is not a boolean value");
		}
	}
}
