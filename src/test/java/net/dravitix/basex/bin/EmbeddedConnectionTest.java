/*
 * Exercises the in-process connection from end to end: each test builds a DataSourceBase from
 * name/value pairs, opens a session on a connection, then sends queries or commands through
 * Statement objects and checks either the rendered items or the vendor code of the XqjException
 * raised. open records every session so the @After method can close them all. read binds a
 * prepared query to a ResultItemReader, and run renders each item as its type and string value
 * followed by "|". fails runs a block that must throw and hands back the cause for further checks.
 */
package net.dravitix.basex.bin;

import static org.junit.Assert.*;

import com.xqj2.XQInsertOptions;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQQueryException;

import net.dravitix.basex.BaseXXQInsertOptions;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class EmbeddedConnectionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * JUnit 4 creates a new instance for each test method, so every test starts with its own
	 * unopened connection.
	 */
	final EmbeddedConnection c = new EmbeddedConnection();
	final List<Session> sessions = new ArrayList<>();

	interface Run {
		void run() throws Exception;
	}

	// an open query holds BaseX's lock for this thread, so every session is closed
	@After
	public void close() {
		sessions.forEach(Session::close);
	}

	/**
	 * Passes only on an XqjException whose vendor code equals code, and uses the exception message
	 * as the assertion text on a mismatch. Any other exception type propagates unchanged, and a
	 * block that completes normally fails with the expected code as its message.
	 */
	static Throwable fails(String code, Run r) throws Exception {
		try {
			r.run();
		} catch (XqjException e) {
			assertEquals(e.getMessage(), code, e.getVendorCode());
			return e.getCause();
		}
		throw new AssertionError(code);
	}

	/**
	 * Reads kv as alternating property names and values; an odd count throws
	 * ArrayIndexOutOfBoundsException at kv[i + 1].
	 */
	static DataSourceBase ds(String... kv) {
		DataSourceBase ds = new DataSourceBase();
		for (int i = 0; i < kv.length; i += 2)
			ds.setProperty(kv[i], kv[i + 1]);
		return ds;
	}

	Session open(XQConnectionBase c, DataSourceBase ds) {
		// Login and database-opening failures surface from this constructor, so a failed open
		// never reaches the list and leaves nothing to close.
		Session s = new EmbeddedFacilityMetaData(c, ds);
		sessions.add(s);
		return s;
	}

	/**
	 * The reader pulls items from the prepared command with next, which returns null once the
	 * result is used up.
	 */
	static ResultItemReader read(XQConnectionBase c, Session s, String q) {
		Statement st = c.newStatement();
		st.write(q);
		ResultItemReader r = new ResultItemReader(s);
		r.setItemSource(c.prepareCommand(st));
		return r;
	}

	static String run(XQConnectionBase c, Session s, String q) throws Exception {
		ResultItemReader r = read(c, s, q);
		String out = "";
		for (ItemBase i; (i = r.next()) != null;) {
			XQItem p = ItemProxy.create(i);
			// Null properties select the default serialization; for example "1 + 1" yields
			// "xs:integer 2|", and an empty result yields "".
			out += p.getItemType() + " " + p.getItemAsString(null) + "|";
		}
		return out;
	}

	static void command(XQConnectionBase c, String cmd) {
		Statement st = c.newStatement();
		st.write(cmd);
		// Uses executeCommand, not prepareCommand, so no items come back; the command test sees
		// the output only through the tracer.
		c.executeCommand(st);
	}

	@Test
	public void query() throws Exception {
		String out = run(c, open(c, ds()), "(1, 'two', xs:int(3), <a b='1'>x</a>, document { <d/> }, document { <e/> })");
		assertTrue(out, out.startsWith("xs:integer 1|xs:string two|xs:int 3|element() <a b=\"1\">x</a>|"));
		// The two document nodes are expected to come back as element() items that show their root
		// elements.
		assertTrue(out, out.endsWith("|element() <d/>|element() <e/>|"));
		// a value of a type without an XQJ base type gets the default type, not the one before it
		out = run(c, open(c, ds()), "xs:int(1), Q{java:java.lang.StringBuilder}new()");
		assertTrue(out, out.startsWith("xs:int 1|xs:anyAtomicType "));
	}

	@Test
	public void lazyFileValuesAreStreamed() throws Exception {
		byte[] bin = new byte[5000];
		// Filling with i * 7 cut to a byte gives a varied, non-zero pattern that is large enough
		// for the Base64 comparison to catch corrupted streaming.
		for (int i = 0; i < bin.length; i++)
			bin[i] = (byte) (i * 7);
		File t = tmp.newFile(), b = tmp.newFile();
		Files.write(t.toPath(), "h\u00e9llo".getBytes("UTF-8"));
		Files.write(b.toPath(), bin);
		Session s = open(c, ds());
		String f = "file:read-text('" + t + "')";
		// A file:read-text result arrives as a BinaryValue item, yet the next assertion expects it
		// to render as an xs:string whose é survives the UTF-8 round trip.
		assertTrue(read(c, s, f).next() instanceof BinaryValue);
		assertEquals("xs:string h\u00e9llo|xs:base64Binary " + Base64.getEncoder().encodeToString(bin)
				+ "|", run(c, s, f + ", file:read-binary('" + b + "')"));
	}

	@Test
	public void queryErrors() throws Exception {
		Session s = open(c, ds());
		// An incomplete expression gives XQJBX016 with an XQQueryException as its cause, a type
		// error gives XQJBX003, and error() raised while the second iteration is evaluated gives
		// XQJBX002.
		assertTrue(fails("XQJBX016", () -> run(c, s, "1 +")) instanceof XQQueryException);
		fails("XQJBX003", () -> run(c, s, "1 + 'a'"));
		fails("XQJBX002", () -> run(c, s, "for $i in 1 to 2 return if ($i = 2) then error() else $i"));
	}

	@Test
	public void login() throws Exception {
		assertEquals("xs:integer 2|", run(c, open(c, ds("user", "admin", "password", "admin")), "1 + 1"));
		// A wrong password and an unknown user both give XQJNC001, each on a new connection.
		fails("XQJNC001", () -> open(new EmbeddedConnection(), ds("user", "admin", "password", "x")));
		fails("XQJNC001", () -> open(new EmbeddedConnection(), ds("user", "xqjembeddedno", "password", "x")));
	}

	@Test
	public void command() throws Exception {
		StringWriter log = new StringWriter();
		Tracer old = Defaults.tracer;
		// The tracer is swapped in only while the session opens and is restored before the command
		// runs. The command text and its result 42 still reach log, so the tracer in Defaults at
		// open time stays in use afterwards.
		Defaults.tracer = new Tracer(log, 3);
		open(c, ds());
		Defaults.tracer = old;
		command(c, "XQUERY 6 * 7");
		assertEquals("XQUERY 6 * 7\n42", log.toString().trim());
	}

	@Test
	public void commandErrors() throws Exception {
		Session s = open(c, ds("readOnly", "true"));
		// With readOnly set, both the CREATE DB command and the updating db:create query are
		// refused, and the check below confirms that neither created anything.
		fails("XQJBX012", () -> command(c, "CREATE DB xqjembeddedro"));
		fails("XQJBX004", () -> run(c, s, "db:create('xqjembeddedro')"));
		assertEquals("xs:boolean false|", run(c, s, "db:exists('xqjembeddedro')"));
		// INFO does not change anything, so it passes under readOnly; an unknown command and
		// opening a missing database then fail with their own codes.
		command(c, "INFO");
		fails("XQJBX006", () -> command(c, "NOSUCHCOMMAND"));
		fails("XQJBX007", () -> command(c, "OPEN xqjembeddedno"));
	}

	@Test
	public void database() throws Exception {
		open(c, ds("user", "admin", "password", "admin"));
		command(c, "CREATE DB xqjembedded");
		EmbeddedConnection d = new EmbeddedConnection();
		DataSourceBase ds = ds("user", "admin", "password", "admin", "databaseName", "xqjembedded");
		Session s = open(d, ds);
		// A session opened with databaseName set is not stored under registry key 125, whereas the
		// metadata test finds a plain session there.
		assertNull(ds.getRegistry().get(125));
		String[] in = { "<r>1</r>", "<r>2</r>", "<r>3</r>", "'hi'" };
		// Inserts r1, r2 and r3 into a.xml with options 1, 1 and 2, then 'hi' into s.txt with
		// option 3. The expected "2,3" holds if option 1 replaces the document at the path and
		// option 2 adds one beside it: r1, then r2 replacing it, then r3 added. The string is read
		// back with db:retrieve as a stored resource.
		for (int i = 0; i < 4; i++)
			d.insertItem(i < 3 ? "a.xml" : "s.txt", ItemProxy.create(read(d, s, in[i]).next()),
					new BaseXXQInsertOptions(new int[] { 1, 1, 2, 3 }[i]));
		assertEquals("xs:string 2,3|xs:string hi|", run(d, s, "string-join(//r, ','), "
				+ "convert:binary-to-string(db:retrieve('xqjembedded', 's.txt'))"));
	}

	@Test
	public void databaseErrors() throws Exception {
		// Naming a database that does not exist fails at open with XQJBX009.
		fails("XQJBX009", () -> open(new EmbeddedConnection(), ds("databaseName", "xqjembeddedno")));
		XQItem item = ItemProxy.create(read(c, open(c, ds("user", "admin", "password", "admin")), "<r/>").next());
		// c has no database open here; options 2 and 4 fail with different codes, and a plain
		// XQInsertOptions that is not the BaseX subclass gets IllegalArgumentException, not an
		// XqjException.
		fails("XQJBX008", () -> c.insertItem("a.xml", item, new BaseXXQInsertOptions(2)));
		fails("XQJBX010", () -> c.insertItem("a.xml", item, new BaseXXQInsertOptions(4)));
		assertThrows(IllegalArgumentException.class, () -> c.insertItem("a.xml", item, new XQInsertOptions()));
		c.setReadOnly(true);
		// Once read-only is set, the refusal comes even with null options.
		fails("XQJBX011", () -> c.insertItem("a.xml", item, null));
	}

	@Test
	public void metadata() throws Exception {
		DataSourceBase ds = ds();
		Session s = open(c, ds);
		assertSame(s, ds.getRegistry().get(125));
		assertTrue(s.isXQueryUpdateFacilitySupported() && s.isXQueryFullTextSupported()
				&& s.isXQuery30Supported());
		s.close();
		// After close, each capability query throws XQJSE001 instead of answering.
		fails("XQJSE001", s::isXQueryUpdateFacilitySupported);
		fails("XQJSE001", s::isXQueryFullTextSupported);
		fails("XQJSE001", s::isXQuery30Supported);
	}

	@Test
	public void example() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// System.out is swapped for a UTF-8 stream and restored in finally. With %n the expected
		// text uses the platform line separator, one tab-separated type and value per item.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Example.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString("UTF-8").startsWith(String.format("xs:integer\t1%nxs:string\ttwo%n"
				+ "xs:int\t3%nelement()\t<a b=\"1\">x</a>%n")));
	}
}
