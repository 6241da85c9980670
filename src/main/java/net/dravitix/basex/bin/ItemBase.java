/*
 * Every holder keeps its item as text, with an XQJ type and an optional name; subclasses fill the
 * text, and the methods here read it back as a DOM node, a StAX reader, a string or written
 * output. Node access parses the text again on each call, so changes to a returned node never
 * reach the text. Writing takes one of two paths: without properties the text is copied as it is,
 * and with properties it is parsed and written out again by an identity Transformer.
 */
package net.dravitix.basex.bin;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base of every item. The item is backed by its text: the serialized XML of a node, or the value of
 * an atomic item. The accessors here give the node behaviour; atomic getters refuse.
 */
public abstract class ItemBase implements Cloneable {

	protected XQItemType itemType;
	/** The item's extra info: a document's URI or a QName's namespace. */
	protected String name;
	protected String text = "";

	public XQItemType getItemType() {
		return itemType;
	}

	public void setType(XQItemType itemType) {
		this.itemType = itemType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeDescription() {
		return String.valueOf(itemType);
	}

	public String getStringValue() {
		return text;
	}

	public void setStringValue(String text) {
		this.text = text;
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the type object and the text and name
	 * strings; the catch cannot run because the class implements Cloneable.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only builds the exception, with vendor code XQJIA01; each atomic getter below throws what it
	 * returns.
	 */
	private XqjException notAtomic(String javaType) {
		return new XqjException("Can not read the node " + getTypeDescription()
				+ " as a Java \"" + javaType + "\".", "XQJIA01");
	}

	public boolean getBoolean() throws XQException {
		throw notAtomic("boolean");
	}

	public byte getByte() throws XQException {
		throw notAtomic("byte");
	}

	public double getDouble() throws XQException {
		throw notAtomic("double");
	}

	public float getFloat() throws XQException {
		throw notAtomic("float");
	}

	public int getInt() throws XQException {
		throw notAtomic("int");
	}

	public long getLong() throws XQException {
		throw notAtomic("long");
	}

	public short getShort() throws XQException {
		throw notAtomic("short");
	}

	public String getAtomicValue() {
		throw notAtomic("String");
	}

	/**
	 * Parses the text into a DOM node: documents as documents, attributes from a carrier element,
	 * other nodes as the first child of a wrapper element.
	 */
	public Node getNode() {
		int kind = itemType.getItemKind();
		// Checked before parsing, so atomic text, which is not markup, fails with XQJIA02 and not
		// with a parse error.
		if (kind == XQItemType.XQITEMKIND_ATOMIC)
			throw new XqjException("Can not get a node from an atomic value.", "XQJIA02");
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// An attribute's text is its serialized form, put inside a carrier element: b="1"
			// parses as <r b="1"/>, and the first attribute, b, is returned.
			if (kind == XQItemType.XQITEMKIND_ATTRIBUTE)
				return builder.parse(new InputSource(new StringReader("<r " + text + "/>")))
						.getDocumentElement().getAttributes().item(0);
			if (kind == XQItemType.XQITEMKIND_DOCUMENT
					|| kind == XQItemType.XQITEMKIND_DOCUMENT_ELEMENT
					|| kind == XQItemType.XQITEMKIND_ITEM)
				return builder.parse(new InputSource(new StringReader(text)));
			// Other kinds are wrapped so that text without a single root still parses: <a
			// b='1'>x</a> becomes <r><a b='1'>x</a></r> and the a element is returned, while the
			// text "x" gives a Text node.
			return builder.parse(new InputSource(new StringReader("<r>" + text + "</r>")))
					.getDocumentElement().getFirstChild();
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new XqjException("Can not build a node from " + getTypeDescription() + ": "
					+ e.getMessage(), "XQJIA03", e);
		}
	}

	public URI getNodeUri() throws XQException {
		// A null or empty name gives null and no exception; text that is not a URI gives XQJIA04.
		if (name == null || name.isEmpty())
			return null;
		try {
			return new URI(name);
		} catch (URISyntaxException e) {
			throw new XqjException(e.getMessage(), "XQJIA04", e);
		}
	}

	public Object getObject() throws XQException {
		return getNode();
	}

	public XMLStreamReader getItemAsStream() {
		try {
			// The reader parses the text again on each call.
			return XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(text));
		} catch (XMLStreamException e) {
			throw new XqjException(e.getMessage(), "XQJIA05", e);
		}
	}

	public String getItemAsString(Properties props) {
		// Null properties return the text as held, with no parsing.
		if (props == null)
			return text;
		StringItemWriter writer = new StringItemWriter();
		writeItem(writer, props);
		return writer.toString();
	}

	public boolean instanceOf(XQItemType type) {
		return Codec.typeMatches(type, itemType);
	}

	public void writeItem(OutputStream os, Properties props) {
		// The byte order mark is written only when byte-order-mark is exactly "yes"; a missing
		// encoding means UTF-8.
		writeItem(EncodingStreams.createWriter(os,
				(props == null ? null : props.getProperty("encoding")),
				(props == null ? false : "yes".equals(props.getProperty("byte-order-mark")))), props);
	}

	/**
	 * Without properties the text is written as it is; with them the node is serialized again
	 * under those output properties.
	 */
	public void writeItem(Writer writer, Properties props) {
		if (props == null)
			writeText(writer);
		else
			transform(props, new StreamResult(writer));
	}

	/** Writes the text and flushes the writer. */
	protected void writeText(Writer writer) {
		try {
			writer.write(text);
			writer.flush();
		} catch (IOException e) {
			throw new XqjException(e.getMessage(), "XQJIA06", e);
		}
	}

	public void writeItemToSAX(ContentHandler handler) {
		// Goes through the same identity transform, with no output properties.
		writeItemToResult(new SAXResult(handler));
	}

	public void writeItemToResult(Result result) {
		transform(null, result);
	}

	private void transform(Properties props, Result result) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			if (props != null) {
				// the writer has already written any byte order mark; the transformer knows no such key
				Properties p = (Properties) props.clone();
				p.remove("byte-order-mark");
				// Unknown output keys make setOutputProperties throw IllegalArgumentException,
				// which is reported as XQJIA07.
				transformer.setOutputProperties(p);
			}
			// The node is parsed from the text again here, so output written under properties can
			// differ from the held text, for example in quote style.
			transformer.transform(new DOMSource(getNode()), result);
		} catch (TransformerException | IllegalArgumentException e) {
			throw new XqjException("Could not write " + getTypeDescription() + ": "
					+ e.getMessage(), "XQJIA07", e);
		}
	}
}
