/*
 * Runs ClientConnection against a real BaseX server started on a free port, checking connection,
 * commands, queries, inserts and read-only rules through the vendor codes of XqjException. Each
 * test opens a session with open, which closes the previous one and sets extra data-source
 * properties over the default login. The @After hook closes the last session. The server is shared
 * by all tests and stopped once, and databases named xqjclient* are dropped at start so reruns
 * begin without leftovers.
 */
package net.dravitix.basex.bin;

import static java.util.Arrays.asList;
import static net.dravitix.basex.BaseXXQInsertOptions.*;
import static org.junit.Assert.*;

import java.io.*;
import java.net.ServerSocket;
import java.util.*;

import org.basex.BaseXServer;
import org.basex.api.client.ClientSession;
import org.junit.*;
import org.junit.rules.Timeout;

import net.dravitix.basex.BaseXXQInsertOptions;

public class ClientConnectionTest {
	static BaseXServer server;
	static String port;
	DataSourceBase ds;
	ClientConnection c;
	Session s;
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	interface Call {
		void run() throws Exception;
	}

	@BeforeClass
	public static void start() throws IOException {
		// Port 0 makes the system pick a free port; the socket is closed at once so the server can
		// bind it, and the port is kept as a string because data-source properties are strings.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = "" + socket.getLocalPort();
		}
		server = new BaseXServer("-p" + port, "-nlocalhost");
		try (ClientSession admin = new ClientSession("localhost", Integer.parseInt(port), "admin", "admin")) {
			admin.execute("DROP DB xqjclient*");
		}
	}

	@AfterClass
	public static void stop() throws IOException {
		server.stop();
	}

	@After
	public void close() {
		if (s != null)
			s.close();
	}

	/**
	 * Returns the vendor code of an XqjException, or null when the call completes; any other
	 * exception propagates and fails the test.
	 */
	static String code(Call call) throws Exception {
		try {
			call.run();
		} catch (XqjException e) {
			return e.getVendorCode();
		}
		return null;
	}

	/**
	 * The given key/value pairs are set after the defaults, so they override them; open("port",
	 * "x") would replace the port.
	 */
	void open(String... props) {
		close();
		ds = new DataSourceBase();
		String[] all = {"serverName", "localhost", "port", port, "user", "admin", "password", "admin"};
		for (String[] kv : asList(all, props))
			for (int i = 0; i < kv.length; i += 2)
				ds.setProperty(kv[i], kv[i + 1]);
		// Building the metadata object copies the properties into the new connection and starts
		// its session.
		s = new BaseXFacilityMetaData(c = new ClientConnection(), ds);
	}

	Statement statement(String text) {
		Statement st = c.newStatement();
		st.write(text);
		return st;
	}

	void exec(String command) {
		c.executeCommand(statement(command));
	}

	ResultItemReader read(String query) {
		ResultItemReader reader = new ResultItemReader(s);
		// The reader is bound to the current session and fed the prepared result stream of the
		// query.
		reader.setItemSource(c.prepareCommand(statement(query)));
		return reader;
	}

	ItemProxy item(String query) {
		return ItemProxy.create(read(query).next());
	}

	List<String> run(String query) throws Exception {
		List<String> items = new ArrayList<>();
		ResultItemReader reader = read(query);
		for (ItemBase i; (i = reader.next()) != null;) {
			ItemProxy p = ItemProxy.create(i);
			// Each entry is the item type and its string form, such as "xs:integer 1".
			items.add(p.getItemType() + " " + p.getItemAsString(null));
		}
		return items;
	}

	@Test
	public void query() throws Exception {
		open();
		List<String> items = run("(1, 'two', xs:int(3), <a b='1'>x</a>, document { <d/> }, document { <e/> })");
		// The expected list shows the two document nodes reported as element() with their root's
		// markup.
		assertEquals(asList("xs:integer 1", "xs:string two", "xs:int 3", "element() <a b=\"1\">x</a>",
				"element() <d/>", "element() <e/>"), items);
	}

	@Test
	public void connectAndMetaData() throws Exception {
		String[] keys = {"serverName", "port", "user", "password"}, values = {"localhost", port, "admin", "admin"};
		DataSourceBase d = new DataSourceBase();
		Call connect = () -> new BaseXFacilityMetaData(new ClientConnection(), d);
		// Each of the four keys is first missing, then blank, and both give XQJBX010 plus its
		// index; it is then set so the next key can be tested. For example, the user key at index
		// 2 gives XQJBX012.
		for (int i = 0; i < 4; i++) {
			assertEquals("XQJBX01" + i, code(connect));
			d.setProperty(keys[i], " ");
			assertEquals("XQJBX01" + i, code(connect));
			d.setProperty(keys[i], values[i]);
		}
		// A non-numeric port gives XQJBX014, and a wrong password gives XQJNC001.
		d.setProperty("port", "x");
		assertEquals("XQJBX014", code(connect));
		d.setProperty("port", port);
		d.setProperty("password", "wrong");
		assertEquals("XQJNC001", code(connect));
		d.setProperty("password", "admin");
		Session m = new BaseXFacilityMetaData(new ClientConnection(), d);
		assertTrue(m.isXQueryUpdateFacilitySupported() && m.isXQueryFullTextSupported() && m.isXQuery30Supported());
		// The metadata object is registered under key 125 in the data source's registry.
		assertSame(m, d.getRegistry().get(125));
		m.close();
		// After close, each feature check throws XQJSE001.
		assertEquals("XQJSE001", code(m::isXQueryUpdateFacilitySupported));
		assertEquals("XQJSE001", code(m::isXQueryFullTextSupported));
		assertEquals("XQJSE001", code(m::isXQuery30Supported));
	}

	@Test
	public void command() throws Exception {
		StringWriter log = new StringWriter();
		Tracer tracer = Defaults.tracer;
		// Session reads Defaults.tracer only when it is built, so the level-3 tracer is swapped in
		// just around open and restored in finally for the other tests.
		Defaults.tracer = new Tracer(log, 3);
		try {
			open();
		} finally {
			Defaults.tracer = tracer;
		}
		exec("CREATE DB xqjclientC");
		exec("INFO DB");
		// CREATE DB gives no output, so only INFO DB is logged
		assertTrue(log.toString().startsWith("INFO DB:\nDatabase Properties"));
		assertTrue(log.toString().contains("NAME: xqjclientC"));
		open("readOnly", "true");
		// In read-only mode DROP DB is refused with XQJBX015.
		assertEquals("XQJBX015", code(() -> exec("DROP DB xqjclientC")));
	}

	@Test
	public void openDatabase() throws Exception {
		open();
		exec("CREATE DB xqjclientD");
		exec("ADD TO a.xml <a/>");
		// With databaseName set, doc('a.xml') resolves in the opened database.
		open("databaseName", "xqjclientD");
		assertEquals(asList("element() <a/>"), run("doc('a.xml')"));
		assertNull(ds.getRegistry().get(125));
		// With defaultDb set to false the same query fails with XQJBX005.
		open("databaseName", "xqjclientD", "defaultDb", "false");
		assertEquals("XQJBX005", code(() -> run("doc('a.xml')")));
		open("databaseName", " ");
		// A blank databaseName is accepted, but a database that does not exist gives XQJBX016.
		assertEquals("XQJBX016", code(() -> open("databaseName", "xqjclientNone")));
	}

	@Test
	public void insert() throws Exception {
		open();
		exec("CREATE DB xqjclientI");
		open("databaseName", "xqjclientI");
		ItemProxy x = item("<x>1</x>");
		// ADD twice keeps two documents under a.xml, REPLACE twice leaves one at r.xml, and STORE
		// keeps s.bin raw; the count assertions below check this.
		c.insertItem("a.xml", x, new BaseXXQInsertOptions(ADD));
		c.insertItem("a.xml", x, new BaseXXQInsertOptions(ADD));
		c.insertItem("r.xml", x, new BaseXXQInsertOptions(REPLACE));
		c.insertItem("r.xml", x, new BaseXXQInsertOptions(REPLACE));
		c.insertItem("s.bin", x, new BaseXXQInsertOptions(STORE));
		// With null options, node items are stored as XML and the base64 item as a raw resource,
		// as the db:is-xml and db:is-raw results show.
		c.insertItem("n.xml", x, null);
		c.insertItem("m.xml", item("document { <!--c-->, <x/> }"), null);
		c.insertItem("b.bin", item("xs:base64Binary('AAEC')"), null);
		assertEquals(asList("xs:integer 2", "xs:integer 1", "xs:boolean true", "xs:boolean true", "xs:boolean true", "xs:boolean true"),
				run("count(db:open('xqjclientI', 'a.xml')), count(db:open('xqjclientI', 'r.xml')),"
						+ " db:is-raw('xqjclientI', 's.bin'), db:is-xml('xqjclientI', 'n.xml'), db:is-xml('xqjclientI', 'm.xml'),"
						+ " db:is-raw('xqjclientI', 'b.bin')"));
		ItemProxy doc = item("doc('xqjclientI/r.xml')");
		assertEquals("<x>1</x>", doc.getItemAsString(null));
		assertEquals("/xqjclientI/r.xml", doc.getNodeUri().toString());
		open("databaseName", "xqjclientI", "readOnly", "true");
		// Inserting fails with XQJBX019 in read-only mode, with XQJBX017 when no database is open,
		// and with XQJBX003 after the session is closed.
		assertEquals("XQJBX019", code(() -> c.insertItem("c.xml", x, null)));
		open();
		assertEquals("XQJBX017", code(() -> c.insertItem("c.xml", x, null)));
		s.close();
		assertEquals("XQJBX003", code(() -> c.insertItem("c.xml", x, null)));
	}

	@Test
	public void readOnlyRefusesUpdates() throws Exception {
		open("readOnly", "true");
		assertEquals("XQJBX005", code(() -> run("db:create('xqjclientR')")));
		// The refused update left no database behind.
		assertEquals(asList("xs:boolean false"), run("db:exists('xqjclientR')"));
	}

	@Test
	public void example() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// System.out is redirected so the example's printed lines can be checked, then restored in
		// finally.
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			Example.main(new String[] {"localhost", port, "admin", "admin"});
		} finally {
			System.setOut(out);
		}
		String[] lines = bytes.toString("UTF-8").split("\\R");
		assertEquals(5, lines.length);
		assertEquals(asList("xs:integer\t1", "xs:string\ttwo", "xs:int\t3"), asList(lines).subList(0, 3));
	}

	@Test
	public void serverProtocol() throws Exception {
		open();
		exec("CREATE DB xqjclientP");
		open("databaseName", "xqjclientP");
		// An error raised after the first item gives XQJBX005, and inserting a string that is not
		// well-formed XML gives XQJBX002.
		assertEquals("XQJBX005", code(() -> run("(1, error())")));
		assertEquals("XQJBX002", code(() -> c.insertItem("p.xml", item("'<p>'"), null)));
		// Opening a database that does not exist gives XQJBX018.
		assertEquals("XQJBX018", code(() -> exec("OPEN xqjclientNone")));
		// a leading tab is byte 9, the server code of ADD
		exec("\tCREATE DB xqjclientW");
		// The string's characters take two, three and four bytes in UTF-8, so this checks
		// multi-byte round trips alongside the attribute and QName items.
		assertEquals(asList("xs:boolean true", "xs:string é€𝄞", "attribute() c=\"v\"", "xs:QName xml:a"),
				run("db:exists('xqjclientW'), 'é€𝄞', attribute c {'v'}, xs:QName('xml:a')"));
	}
}
