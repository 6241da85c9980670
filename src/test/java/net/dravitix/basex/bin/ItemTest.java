/*
 * Tests how ItemProxy reads, converts, serializes and holds single items. item runs a query on a
 * new in-process connection and wraps the first result with ItemProxy.create, closing the session
 * in finally before returning. Every test therefore reads an item whose session is already closed.
 * fails expects an XqjException with a given code, props builds serialization Properties from
 * pairs, and sax renders an item through an identity TransformerHandler.
 */
package net.dravitix.basex.bin;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.transform.Result;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xquery.XQSequence;

import org.junit.Test;
import org.w3c.dom.Document;

public class ItemTest {

	interface Call {
		void run() throws Exception;
	}

	/** The first item of a query run in-process, as the program reads it. */
	static ItemProxy item(String query) {
		EmbeddedConnection c = new EmbeddedConnection();
		Session s = new EmbeddedFacilityMetaData(c, new DataSourceBase());
		try {
			Statement st = c.newStatement();
			st.write(query);
			ResultItemReader r = new ResultItemReader(s);
			r.setItemSource(c.prepareCommand(st));
			return ItemProxy.create(r.next());
		} finally {
			s.close();
		}
	}

	static void fails(String code, Call c) throws Exception {
		try {
			c.run();
			// fail throws an AssertionError, which is not an XqjException, so it escapes the catch
			// below; other exception types also propagate.
			fail("no " + code);
		} catch (XqjException e) {
			assertEquals(code, e.getVendorCode());
		}
	}

	static Properties props(String... kv) {
		Properties p = new Properties();
		for (int i = 0; i < kv.length; i += 2)
			p.setProperty(kv[i], kv[i + 1]);
		return p;
	}

	static String sax(ItemProxy i) throws Exception {
		// The handler is built without a stylesheet, so it copies the events as they are, and its
		// text output may begin with an XML declaration; the callers therefore check with
		// endsWith.
		TransformerHandler h = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
		StringWriter w = new StringWriter();
		h.setResult(new StreamResult(w));
		i.writeItemToSAX(h);
		return w.toString();
	}

	@Test
	public void readsAtomicValues() throws Exception {
		assertTrue(item("true()").getBoolean());
		assertEquals(5, item("xs:byte(5)").getByte());
		// Reading across types works when the value fits: xs:int 300 is read as a short and
		// xs:unsignedInt 8 as a long.
		assertEquals(300, item("xs:int(300)").getShort());
		assertEquals(7, item("xs:integer(7)").getInt());
		assertEquals(8L, item("xs:unsignedInt(8)").getLong());
		assertEquals(1.5f, item("xs:float(1.5)").getFloat(), 0);
		assertEquals(2.5, item("xs:double(2.5)").getDouble(), 0);
		assertEquals("v", item("'v'").getAtomicValue());
		assertEquals(Integer.valueOf(3), item("xs:int(3)").getObject());
		ItemProxy q = item("QName('urn:x', 'p:q')");
		// For a QName item, getNodeUri gives its namespace URI and getObject gives a javax QName
		// that includes the prefix.
		assertEquals(new URI("urn:x"), q.getNodeUri());
		assertEquals(new QName("urn:x", "q", "p"), q.getObject());
	}

	@Test
	public void readsInfinities() throws Exception {
		assertEquals(Double.POSITIVE_INFINITY, item("xs:double('INF')").getDouble(), 0);
		assertEquals(Float.NEGATIVE_INFINITY, item("xs:float('-INF')").getFloat(), 0);
	}

	@Test
	public void refusesCasts() throws Exception {
		// Each refusal has its own code. 2147483648 is one more than the int maximum, the
		// unsignedLong maximum is beyond the long range, 40000 is above the short maximum of
		// 32767, and 300 is above the byte maximum of 127. Non-numeric text gets a separate code
		// for each target type, and getDouble on an xs:float is also refused.
		fails("XQJCE001", () -> item("2147483648").getInt());
		fails("XQJCE002", () -> item("xs:unsignedLong('18446744073709551615')").getLong());
		fails("XQJCE002", () -> item("xs:float(1)").getDouble());
		fails("XQJCE003", () -> item("xs:int(40000)").getShort());
		fails("XQJCE004", () -> item("xs:short('300')").getByte());
		fails("XQJCE005", () -> item("'a'").getByte());
		fails("XQJCE006", () -> item("'a'").getInt());
		fails("XQJCE007", () -> item("'a'").getShort());
		fails("XQJCE008", () -> item("'a'").getLong());
		fails("XQJIA09", () -> item("1").getNodeUri());
		// atomic getters on a node, a node from an atomic value
		fails("XQJIA01", () -> item("<a>1</a>").getInt());
		fails("XQJIA02", () -> item("1").getNode());
	}

	@Test
	public void serializesItems() throws Exception {
		ItemProxy e = item("<a b='1'>x</a>");
		assertEquals("<a b=\"1\">x</a>", e.getItemAsString(null));
		// Null properties and omit-xml-declaration=yes both produce no XML declaration.
		assertEquals("<a b=\"1\">x</a>", e.getItemAsString(props("omit-xml-declaration", "yes")));
		Writer w = new StringWriter();
		e.writeItem(w, null);
		assertEquals("<a b=\"1\">x</a>", w.toString());
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		e.writeItem(o, props("omit-xml-declaration", "yes", "byte-order-mark", "yes"));
		// The byte-order mark U+FEFF comes first, and the bytes decode as UTF-8 when no encoding
		// is given.
		assertEquals("\uFEFF<a b=\"1\">x</a>", o.toString("UTF-8"));
		assertTrue(sax(e).endsWith("<a b=\"1\">x</a>"));
		DOMResult r = new DOMResult();
		e.writeItemToResult(r);
		// The DOMResult is filled with a Document whose root element holds the text.
		assertEquals("x", ((Document) r.getNode()).getDocumentElement().getTextContent());
		assertEquals("a", e.getNode().getNodeName());
		assertEquals("1", item("<a b='1'/>/@b").getNode().getNodeValue());
	}

	@Test
	public void serializesAtomicValues() throws Exception {
		ItemProxy a = item("'é'");
		// indent has no visible effect on an atomic string.
		assertEquals("é", a.getItemAsString(props("indent", "yes")));
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		a.writeItem(o, props("encoding", "ISO-8859-1"));
		// In ISO-8859-1, é becomes the single byte 0xE9.
		assertArrayEquals(new byte[] { (byte) 0xE9 }, o.toByteArray());
		o.reset();
		item("'a'").writeItem(o, props("encoding", "UTF-16", "byte-order-mark", "yes"));
		// UTF-16 with a byte-order mark gives the big-endian mark FE FF, followed by 'a' as 0x00
		// 0x61.
		assertArrayEquals(new byte[] { (byte) 0xFE, (byte) 0xFF, 0, 'a' }, o.toByteArray());
		// An atomic value sent to SAX is wrapped in an r:result element in that namespace.
		assertTrue(sax(item("1")).endsWith("<r:result xmlns:r=\"http://www.dravitix.net/\">1</r:result>"));
	}

	@Test
	public void holdsItem() throws Exception {
		StringWriter log = new StringWriter();
		Tracer old = Defaults.tracer;
		ItemProxy p;
		try {
			// The item is created while tracing at level 4, and the log is expected to mention the
			// item's toString.
			Defaults.tracer = new Tracer(log, 4);
			p = item("xs:int(3)");
		} finally {
			Defaults.tracer = old;
		}
		assertEquals(3, p.getInt());
		assertEquals("3", p.getStringValue());
		assertTrue(log.toString().contains(p.toString()));
		// The clone is independent: changing its string value or closing the original affects only
		// one of the two.
		ItemProxy c = (ItemProxy) p.clone();
		c.setStringValue("4");
		assertEquals(3, p.getInt());
		assertEquals(4, c.getInt());
		p.close();
		assertTrue(p.isClosed());
		assertFalse(c.isClosed());
		// The proxy answers true to every call, so the sequence reports itself closed, and the
		// clone then does too: an item counts as closed once its sequence is.
		c.setSequence((XQSequence) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { XQSequence.class }, (x, m, a) -> true));
		assertTrue(c.isClosed());
	}

	@Test
	public void refusesClosedItemAndNullTargets() throws Exception {
		ItemProxy p = item("1");
		// The casts pick the overloads; each null target gets its own code, and any use after
		// close gives XQJITP001.
		fails("XQJITP002", () -> p.writeItem((ByteArrayOutputStream) null, null));
		fails("XQJITP003", () -> p.writeItem((Writer) null, null));
		fails("XQJITP004", () -> p.writeItemToSAX(null));
		fails("XQJITP005", () -> p.writeItemToResult((Result) null));
		p.close();
		fails("XQJITP001", () -> p.getAtomicValue());
	}
}
