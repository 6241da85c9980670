/*
 * Builds a connection and its session from a data source, writes one query into a new statement,
 * then reads items until next returns null and closes the session.
 */
package net.dravitix.basex.bin;

/**
 * Runs one query and prints each item's type and text. With no arguments it runs in-process;
 * given host, port, user and password it runs against that BaseX server.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		DataSourceBase ds = new DataSourceBase();
		XQConnectionBase connection;
		Session session;
		// Exactly four arguments select the client path; any other count, one to three included,
		// runs in-process and ignores the arguments.
		if (args.length == 4) {
			ds.setProperty("serverName", args[0]);
			ds.setProperty("port", args[1]);
			ds.setProperty("user", args[2]);
			ds.setProperty("password", args[3]);
			connection = new ClientConnection();
			session = new BaseXFacilityMetaData(connection, ds);
		} else {
			connection = new EmbeddedConnection();
			session = new EmbeddedFacilityMetaData(connection, ds);
		}
		Statement statement = connection.newStatement();
		statement.write("(1, 'two', xs:int(3), <a b='1'>x</a>, document { <d/> })");
		ResultItemReader reader = new ResultItemReader(session);
		reader.setItemSource(connection.prepareCommand(statement));
		for (ItemBase item; (item = reader.next()) != null;) {
			ItemProxy proxy = ItemProxy.create(item);
			System.out.println(proxy.getItemType() + "\t" + proxy.getItemAsString(null));
		}
		session.close();
	}
}
