/*
 * Holds one data source's connection settings as string properties, plus a Registry that is
 * created with it and returned as the same instance on every call.
 */
package net.dravitix.basex.bin;

import java.util.Properties;
import java.util.Set;

/**
 * The connection properties (serverName, port, user, password, databaseName, defaultDb,
 * readOnly) and the registry of open sessions.
 */
public class DataSourceBase {

	private final Properties properties = new Properties();
	private final Registry registry = new Registry();

	public String getProperty(String name) {
		// Gives null for a name that was never set.
		return properties.getProperty(name);
	}

	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}

	public Set<String> getPropertyNames() {
		return properties.stringPropertyNames();
	}

	public Registry getRegistry() {
		return registry;
	}
}
