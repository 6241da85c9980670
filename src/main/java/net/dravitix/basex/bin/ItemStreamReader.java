/*
 * Adapts one item of a result sequence to the StAX reader interface and chains into the sequence
 * when the item ends. Atomic items are read as their string form through a StringStreamReader,
 * while other kinds use the item's own stream. next() hides each item's START_DOCUMENT and, at
 * END_DOCUMENT, asks the owning sequence to advance and returns the owner's next event, so a
 * caller sees one continuous stream across items. Every other accessor forwards to the inner
 * reader.
 */
package net.dravitix.basex.bin;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;

/**
 * An implementation of the {@link XMLStreamReader XMLStreamReader} interface.
 * <p>
 * Streams a single item and continues with the owning sequence once the
 * item's document has ended.
 * </p>
 */
public class ItemStreamReader implements XMLStreamReader {
	/**
	 * Reader for the current item only; it is never replaced, so continuation across items depends
	 * on the owner.
	 */
	protected final XMLStreamReader reader;
	/**
	 * Sequence that supplies the following item's events once this item's document ends.
	 */
	protected final ResultSequence owner;

	public ItemStreamReader(ResultSequence owner, XQItem item) throws XQException {
		this.owner = owner;
		this.reader = createReader(item);
	}

	private final XMLStreamReader createReader(XQItem item) throws XQException {
		// Atomic values get a reader over their serialized string, since their own getItemAsStream
		// yields no events.
		switch (item.getItemType().getItemKind()) {
		case XQItemType.XQITEMKIND_ATOMIC:
			return new StringStreamReader(item.getItemAsString(null));
		default:
			return item.getItemAsStream();
		}
	}

	public int next() throws XMLStreamException {
		int result = reader.next();
		switch (result) {
		case XMLStreamConstants.START_DOCUMENT:
			// Recursion skips the item's start-document event, so callers never see a document
			// start in the middle of the sequence.
			return next();
		case XMLStreamConstants.END_DOCUMENT:
			// advanceItem must run before owner.next() so the owner reads from the next item
			// instead of this finished one; the returned event comes from the owner, not this
			// reader.
			owner.advanceItem();
			return owner.next();
		default:
			return result;
		}
	}

	public boolean hasNext() throws XMLStreamException {
		// Only asks the inner reader, so at the end of this item's document the answer does not
		// consider items remaining in the owner.
		return reader.hasNext();
	}

	public int getEventType() {
		return reader.getEventType();
	}

	public Object getProperty(String name) {
		return reader.getProperty(name);
	}

	public void require(int type, String ns, String localName)
			throws XMLStreamException {
		reader.require(type, ns, localName);
	}

	public String getElementText() throws XMLStreamException {
		return reader.getElementText();
	}

	public int nextTag() throws XMLStreamException {
		return reader.nextTag();
	}

	/**
	 * Does nothing, leaving both the inner reader and the owning sequence open.
	 */
	public void close() {
	}

	public String getNamespaceURI(String prefix) {
		return reader.getNamespaceURI(prefix);
	}

	public boolean isStartElement() {
		return reader.isStartElement();
	}

	public boolean isEndElement() {
		return reader.isEndElement();
	}

	public boolean isCharacters() {
		return reader.isCharacters();
	}

	public boolean isWhiteSpace() {
		return reader.isWhiteSpace();
	}

	public String getAttributeValue(String namespaceURI, String localName) {
		return reader.getAttributeValue(namespaceURI, localName);
	}

	public int getAttributeCount() {
		return reader.getAttributeCount();
	}

	public QName getAttributeName(int index) {
		return reader.getAttributeName(index);
	}

	public String getAttributeNamespace(int index) {
		return reader.getAttributeNamespace(index);
	}

	public String getAttributeLocalName(int index) {
		return reader.getAttributeLocalName(index);
	}

	public String getAttributePrefix(int index) {
		return reader.getAttributePrefix(index);
	}

	public String getAttributeType(int index) {
		return reader.getAttributeType(index);
	}

	public String getAttributeValue(int index) {
		return reader.getAttributeValue(index);
	}

	public boolean isAttributeSpecified(int index) {
		return reader.isAttributeSpecified(index);
	}

	public int getNamespaceCount() {
		return reader.getNamespaceCount();
	}

	public String getNamespacePrefix(int index) {
		return reader.getNamespacePrefix(index);
	}

	public String getNamespaceURI(int index) {
		return reader.getNamespaceURI(index);
	}

	public NamespaceContext getNamespaceContext() {
		return reader.getNamespaceContext();
	}

	public String getText() {
		return reader.getText();
	}

	public char[] getTextCharacters() {
		return reader.getTextCharacters();
	}

	public int getTextCharacters(int sourceStart, char[] target,
			int targetStart, int length) throws XMLStreamException {
		return reader.getTextCharacters(sourceStart, target, targetStart,
				length);
	}

	public int getTextStart() {
		return reader.getTextStart();
	}

	public int getTextLength() {
		return reader.getTextLength();
	}

	public String getEncoding() {
		return reader.getEncoding();
	}

	public boolean hasText() {
		return reader.hasText();
	}

	public Location getLocation() {
		// Builds a location through Locations.create() instead of asking the inner reader.
		return Locations.create();
	}

	public QName getName() {
		return reader.getName();
	}

	public String getLocalName() {
		return reader.getLocalName();
	}

	public boolean hasName() {
		return reader.hasName();
	}

	public String getNamespaceURI() {
		return reader.getNamespaceURI();
	}

	public String getPrefix() {
		return reader.getPrefix();
	}

	public String getVersion() {
		return reader.getVersion();
	}

	public boolean isStandalone() {
		return reader.isStandalone();
	}

	public boolean standaloneSet() {
		return reader.standaloneSet();
	}

	public String getCharacterEncodingScheme() {
		return reader.getCharacterEncodingScheme();
	}

	public String getPITarget() {
		return reader.getPITarget();
	}

	public String getPIData() {
		return reader.getPIData();
	}
}
