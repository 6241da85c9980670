/*
 * Talks to a BaseX server over one socket, sending requests as 0-terminated UTF-8 strings and
 * reading replies the same way. The constructor connects and logs in. After that, execute, query
 * and the add, replace and store calls each send one request and read its whole reply before
 * returning. They are synchronized because they share the socket streams and one scratch buffer.
 * Each reply ends in a status byte: 0 means success, and any other value turns the server's text
 * into an IOException.
 */
package net.dravitix.basex.bin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * A session with a BaseX server over its client/server protocol: login, database commands,
 * queries with full type information, and the ADD, REPLACE and STORE input commands. Failures
 * are IOExceptions that carry the server's message.
 */
public class ServerSession {

	/** Decodes UTF-8, replacing malformed input. Not thread-safe. */
	public static final CharsetDecoder DECODER = StandardCharsets.UTF_8
			.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE);

	/**
	 * Request code bytes written at the start of a request; they must not clash with the first
	 * byte of a command sent by execute.
	 */
	private static final int QUERY = 0;
	private static final int CLOSE = 2;
	private static final int ADD = 9;
	private static final int REPLACE = 12;
	private static final int STORE = 13;
	private static final int UPDATING = 30;
	private static final int FULL = 31;
	/**
	 * Milliseconds allowed for connect only; no read timeout is set, so reads wait without limit.
	 */
	private static final int CONNECT_TIMEOUT = 10000;

	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;
	/**
	 * Scratch buffer without escaping, shared by readString and query's info and value reads; it
	 * is reset before each use, so its content is only valid until the next read.
	 */
	private final OutputBuffer buffer = new OutputBuffer(false, 256);
	private boolean closed;

	/** Connects to the server and logs in; a refused login fails with "Access denied". */
	public ServerSession(String host, int port, String user, String password)
			throws IOException {
		socket = new Socket();
		try {
			// Requests are many small writes, each followed by a wait for a reply, so Nagle's
			// delay is turned off.
			socket.setTcpNoDelay(true);
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			in = new BufferedInputStream(socket.getInputStream());
			out = new BufferedOutputStream(socket.getOutputStream());

			// The server greets with "realm:nonce", or with the nonce alone before BaseX 8.
			String greeting = readString();
			int colon = greeting.indexOf(':');
			// For a greeting "realm:abc" the hashed code is "user:realm:password" and the nonce is
			// "abc"; for "abc" alone, colon is -1, the code is the password, and substring(0)
			// keeps the whole greeting as the nonce.
			String code = colon < 0 ? password : user + ':'
					+ greeting.substring(0, colon) + ':' + password;
			String nonce = greeting.substring(colon + 1);
			writeString(user);
			// The server gets the lowercase hex MD5 of the hex MD5 of the code followed by the
			// nonce.
			writeString(md5(md5(code) + nonce));
			out.flush();
			// A single reply byte of 0 accepts the login.
			if (readByte() != 0) {
				throw new IOException("Access denied: " + user);
			}
		} catch (IOException | RuntimeException e) {
			closed = true;
			socket.close();
			// InetSocketAddress throws IllegalArgumentException for a port outside 0 to 65535; it
			// becomes an IOException so callers see one checked type, while other runtime
			// exceptions pass through unchanged.
			if (e instanceof IllegalArgumentException) {
				throw new IOException(e.getMessage(), e);
			}
			throw e;
		}
	}

	/** Runs a database command and discards its output. */
	public void execute(String command) throws IOException {
		execute(command, null);
	}

	/** Runs a database command and writes its output to the given stream, when there is one. */
	public synchronized void execute(String command, OutputStream output)
			throws IOException {
		ensureOpen();
		// The first byte of a request picks the server command, and some whitespace bytes are
		// codes of their own, so the command goes without leading whitespace.
		int start = 0;
		// Skips spaces and control characters; "\tINFO DB" is sent as "INFO DB".
		while (start < command.length() && command.charAt(start) <= ' ') {
			start++;
		}
		// An empty string would send only the 0 terminator, the same byte as the QUERY code, so a
		// blank command is sent as a single space.
		writeString(start == command.length() ? " " : command.substring(start));
		out.flush();
		// The command's output comes first, escaped and 0-terminated; with a null output it is
		// read and dropped so the stream stays in step.
		readEscaped(output);
		// The info text always follows, and on failure it becomes the exception message.
		String info = readString();
		if (readByte() != 0) {
			throw new IOException(info);
		}
	}

	/**
	 * Runs a query and reads all its items. With readOnly set, an updating query is closed
	 * unrun and refused.
	 */
	public synchronized ServerResult query(String query, boolean readOnly)
			throws IOException {
		ensureOpen();
		// The QUERY answer is the server's id for the query, used by every later request about it.
		String id = request(QUERY, query);
		if (readOnly && "true".equals(request(UPDATING, id))) {
			// The refused query is closed so it does not stay registered on the server.
			request(CLOSE, id);
			throw new IOException(
					"Can not run an updating query while in read-only mode.");
		}

		// FULL uses the same request framing, but its reply is a list of items rather than one
		// string.
		out.write(FULL);
		writeString(id);
		out.flush();
		List<Integer> types = new ArrayList<Integer>();
		List<String> infos = new ArrayList<String>();
		List<byte[]> values = new ArrayList<byte[]>();
		// Each item starts with a nonzero type byte; a 0 in type position ends the list.
		for (int type; (type = readByte()) != 0;) {
			types.add(type);
			// Only these type ids carry an extra info string before the value.
			if (type == 12 || type == 13 || type == 14 || type == 82) {
				// The extra info ends with a 0 byte that the server escapes.
				buffer.reset();
				for (int b; (b = readByte()) != 0;) {
					// Both a raw 0 and an escaped 0 end the info; for bytes 'a' 0xFF 0xFF 'b' 0x00
					// the info is 'a' 0xFF 'b'.
					if (b == 0xFF && (b = readByte()) == 0) {
						break;
					}
					buffer.write(b);
				}
				infos.add(new String(buffer.toByteArray(),
						StandardCharsets.UTF_8));
			} else {
				infos.add("");
			}
			buffer.reset();
			// The value is escaped and runs to a raw 0, so readEscaped decodes it into the shared
			// buffer.
			readEscaped(buffer);
			values.add(buffer.toByteArray());
		}
		// After the item list comes a status byte; on error the server's message follows.
		checkStatus();
		// A query that ran to the end stays registered on the server until it is closed.
		request(CLOSE, id);
		// All items are held in memory before the caller sees the first one.
		return new ServerResult(types, infos, values);
	}

	/** Adds a document to the open database. */
	public void add(String path, InputStream input) throws IOException {
		send(ADD, path, input);
	}

	/** Replaces a document in the open database, or adds it. */
	public void replace(String path, InputStream input) throws IOException {
		send(REPLACE, path, input);
	}

	/** Stores a binary resource in the open database. */
	public void store(String path, InputStream input) throws IOException {
		send(STORE, path, input);
	}

	/** Ends the session and closes the socket; closing again does nothing. */
	public synchronized void close() throws IOException {
		if (closed) {
			return;
		}
		try {
			// EXIT goes through execute, which runs on the same thread while this method holds the
			// lock; a failure is ignored because the session is being shut down.
			execute("EXIT");
		} catch (IOException ignore) {
			// The socket is closed below in any case.
		} finally {
			closed = true;
			socket.close();
		}
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	/**
	 * Sends the code byte, the path, the escaped content and a raw 0, then reads an info string
	 * and a status byte like execute; the input stream is left open.
	 */
	private synchronized void send(int code, String path, InputStream input)
			throws IOException {
		ensureOpen();
		out.write(code);
		writeString(path);
		// Escaping keeps a 0 inside the content from ending it early; the 16384-byte buffer fits
		// the worst case of 8192 bytes that all need escaping.
		OutputBuffer escaped = new OutputBuffer(true, 16384);
		byte[] chunk = new byte[8192];
		for (int n; (n = input.read(chunk)) != -1;) {
			escaped.reset();
			escaped.write(chunk, 0, n);
			escaped.writeTo(out);
		}
		// This terminator is written unescaped, so the server takes it as the end of the content.
		out.write(0);
		out.flush();
		String info = readString();
		if (readByte() != 0) {
			throw new IOException(info);
		}
	}

	/** Sends a query request and returns its answer, which ends with a 0 and a status byte. */
	private String request(int code, String argument) throws IOException {
		// The code byte comes first, then the 0-terminated argument; this is also how the UPDATING
		// and CLOSE requests carry the query id.
		out.write(code);
		writeString(argument);
		out.flush();
		String answer = readString();
		checkStatus();
		return answer;
	}

	/** Reads a status byte; 1 is followed by the error message. */
	private void checkStatus() throws IOException {
		if (readByte() != 0) {
			throw new IOException(readString());
		}
	}

	/** Reads bytes up to a raw 0, taking the byte after each 0xFF literally. */
	private void readEscaped(OutputStream target) throws IOException {
		// For bytes 'a' 0xFF 0x00 'b' 0x00 the target gets 'a', 0 and 'b'; the trailing raw 0 is
		// consumed but not written.
		for (int b; (b = readByte()) != 0;) {
			if (b == 0xFF) {
				b = readByte();
			}
			if (target != null) {
				target.write(b);
			}
		}
	}

	/**
	 * Reads up to the first 0 with no unescaping and returns the bytes as UTF-8 text; it
	 * overwrites the shared buffer.
	 */
	private String readString() throws IOException {
		buffer.reset();
		for (int b; (b = readByte()) != 0;) {
			buffer.write(b);
		}
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}

	private int readByte() throws IOException {
		int b = in.read();
		// Turning end of stream into an exception stops the loops that wait for a 0 byte from
		// spinning forever on -1.
		if (b < 0) {
			throw new EOFException("The server closed the connection.");
		}
		return b;
	}

	private void writeString(String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.UTF_8));
		out.write(0);
	}

	private void ensureOpen() throws IOException {
		if (closed) {
			throw new IOException("The session is closed.");
		}
	}

	/**
	 * Returns 32 lowercase hex digits, two per byte; a byte of 0x0A becomes "0a".
	 */
	private static String md5(String s) throws IOException {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(
					s.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : hash) {
				hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(
						Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
