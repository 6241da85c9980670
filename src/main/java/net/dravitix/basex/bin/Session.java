/*
 * Ties a metadata session to one XQConnectionBase. The constructor copies every data-source
 * property onto the connection and only then calls initSession, so the connection starts with all
 * properties set. close calls closeSession only on its first call, and checkConnection then throws
 * XqjException XQJSE001.
 */
package net.dravitix.basex.bin;

/**
 * The metadata session on a connection: it hands every data-source property to the connection,
 * starts it, and ends it on close().
 */
public abstract class Session {

	private final XQConnectionBase connection;
	/**
	 * Read from Defaults once at construction, so a later change to Defaults.tracer does not reach
	 * an existing session.
	 */
	private final Tracer logger = Defaults.tracer;
	private boolean closed = false;

	public Session(XQConnectionBase connection, DataSourceBase ds) {
		this.connection = connection;
		for (String key : ds.getPropertyNames())
			connection.setProperty(key, ds.getProperty(key));
		connection.initSession();
	}

	public Tracer getLogger() {
		return logger;
	}

	public void checkConnection() {
		if (closed)
			throw new XqjException("The connection is closed.", "XQJSE001");
	}

	public abstract boolean isXQueryUpdateFacilitySupported();

	public abstract boolean isXQueryFullTextSupported();

	public abstract boolean isXQuery30Supported();

	public void close() {
		if (!closed) {
			closed = true;
			connection.closeSession();
		}
	}
}
