/*
 * Presents a fixed XML event stream of three events: START_DOCUMENT, then one CHARACTERS event
 * whose text is empty, then END_DOCUMENT. A single position counter drives getEventType, and only
 * next() advances it, with hasNext guarding the end. The text accessors read the same counter:
 * they answer with empty values at the CHARACTERS event and throw IllegalStateException at the two
 * document events. Element, attribute and namespace accessors always throw, since the stream never
 * reaches an element. getNamespaceContext and getLocation throw UnsupportedOperationException.
 */
package net.dravitix.basex.bin;

import java.util.NoSuchElementException;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Simple XMLStreamReader who only returns an empty string inside
 * whatever element or non-element it's around.
 */
public class EmptyXmlStreamReader implements XMLStreamReader {

  /**
   * Event index: 0 is START_DOCUMENT, 1 is CHARACTERS, 2 is END_DOCUMENT. Only next() changes it
   * and nothing resets it, so the stream can be walked only once.
   */
  private int position = 0;
  
  @Override
  public Object getProperty(String name) {
    // Any non-null name yields null, because the reader has no properties.
    if (name == null)
      throw new IllegalArgumentException("name is null");
    return null;
  }

  @Override
  public int next() {
    // After two calls position is 2 (END_DOCUMENT) and hasNext is false, so a third call throws
    // here.
    if (!hasNext())
      throw new NoSuchElementException("Nothing further after END_DOCUMENT.");
    ++position;
    // Reports the event at the new position, so the first call gives CHARACTERS and the second
    // gives END_DOCUMENT.
    return this.getEventType();
  }

  @Override
  public void require(int type, String namespaceURI, String localName) {
  }

  @Override
  public String getElementText() throws XMLStreamException {
    // Throws at every position, because no event is ever START_ELEMENT.
    throw new XMLStreamException("not a START_ELEMENT");
  }

  @Override
  public int nextTag() throws XMLStreamException {
    // The exhausted case is checked first, so a finished stream gets NoSuchElementException rather
    // than the XMLStreamException below.
    if (!this.hasNext())
      throw new NoSuchElementException("hasNext() returns false");

    // While events remain, they are only CHARACTERS and END_DOCUMENT, neither of which is a tag,
    // so this throws.
    throw new XMLStreamException("not white space, PROCESSING_INSTRUCTION," +
        " START_ELEMENT or END_ELEMENT");
  }

  @Override
  public boolean hasNext() {
    // True at positions 0 and 1; at 2 the END_DOCUMENT event has been reached.
    return (position < 2);
  }

  @Override
  public void close() {
  }

  @Override
  public String getNamespaceURI(String prefix) {
    return null;
  }

  @Override
  public boolean isStartElement() {
    return false;
  }

  @Override
  public boolean isEndElement() {
    return false;
  }

  @Override
  public boolean isCharacters() {
    // True only at position 1.
    return (this.getEventType() == XMLStreamConstants.CHARACTERS);
  }

  @Override
  public boolean isWhiteSpace() {
    return false;
  }

  @Override
  public String getAttributeValue(String namespaceURI, String localName) {
    throw new IllegalStateException("This is not a START_ELEMENT or ATTRIBUTE");
  }

  @Override
  public int getAttributeCount() {
    throw new IllegalStateException("This is not a START_ELEMENT or ATTRIBUTE");
  }

  @Override
  public QName getAttributeName(int index) {
    throw new IllegalStateException("This is not a START_ELEMENT or ATTRIBUTE");
  }

  @Override
  public String getAttributeNamespace(int index) {
    throw new IllegalStateException("This is not a START_ELEMENT or ATTRIBUTE");
  }

  @Override
  public String getAttributeLocalName(int index) {
    throw new IllegalStateException("This is not a START_ELEMENT or ATTRIBUTE");
  }

  @Override
  public String getAttributePrefix(int index) {
    throw new IllegalStateException("This is not a START_ELEMENT or ATTRIBUTE");
  }

  @Override
  public String getAttributeType(int index) {
    throw new IllegalStateException("This is not a START_ELEMENT or ATTRIBUTE");
  }

  @Override
  public String getAttributeValue(int index) {
    throw new IllegalStateException("This is not a START_ELEMENT or ATTRIBUTE");
  }

  @Override
  public boolean isAttributeSpecified(int index) {
    throw new IllegalStateException("This is not a START_ELEMENT or ATTRIBUTE");
  }

  @Override
  public int getNamespaceCount() {
    throw new IllegalStateException(
        "This is not a START_ELEMENT or END_ELEMENT or NAMESPACE");
  }

  @Override
  public String getNamespacePrefix(int index) {
    throw new IllegalStateException(
        "This is not a START_ELEMENT or END_ELEMENT or NAMESPACE");
  }

  @Override
  public String getNamespaceURI(int index) {
    throw new IllegalStateException(
        "This is not a START_ELEMENT or END_ELEMENT or NAMESPACE");
  }

  @Override
  public NamespaceContext getNamespaceContext() {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getEventType() {
    // next() throws before position can pass 2, so only these three values occur through the
    // public methods.
    switch (position) {
      case 0: return XMLStreamConstants.START_DOCUMENT;
      case 1: return XMLStreamConstants.CHARACTERS;
      case 2: return XMLStreamConstants.END_DOCUMENT;
      default: return XMLStreamConstants.CHARACTERS;
    }
  }

  @Override
  public String getText() {
    // All five text accessors share this check: an empty result at position 1, an exception at
    // positions 0 and 2.
    if (this.getEventType() == XMLStreamConstants.CHARACTERS)
      return "";
    throw new IllegalStateException("Not a valid text state.");
  }

  @Override
  public char[] getTextCharacters() {
    if (this.getEventType() == XMLStreamConstants.CHARACTERS)
      return new char[0];
    throw new IllegalStateException("Not a valid text state.");
  }

  @Override
  public int getTextCharacters(int sourceStart, char[] target, int targetStart, int length) {
    if (this.getEventType() == XMLStreamConstants.CHARACTERS)
      return 0;
    throw new IllegalStateException("Not a valid text state.");
  }

  @Override
  public int getTextStart() {
    if (this.getEventType() == XMLStreamConstants.CHARACTERS)
      return 0;
    throw new IllegalStateException("Not a valid text state.");
  }

  @Override
  public int getTextLength() {
    if (this.getEventType() == XMLStreamConstants.CHARACTERS)
      return 0;
    throw new IllegalStateException("Not a valid text state.");
  }

  @Override
  public String getEncoding() {
    return null;
  }

  @Override
  public boolean hasText() {
    // Same test as isCharacters, so text exists exactly at the single CHARACTERS event.
    return (this.getEventType() == XMLStreamConstants.CHARACTERS);
  }

  @Override
  public Location getLocation() {
    throw new UnsupportedOperationException();
  }

  @Override
  public QName getName() {
    throw new IllegalStateException("not a START_ELEMENT or END_ELEMENT");
  }

  @Override
  public String getLocalName() {
    throw new IllegalStateException(
        "not a START_ELEMENT, END_ELEMENT or ENTITY_REFERENCE");
  }

  @Override
  public boolean hasName() {
    // False at every position, matching getName and getLocalName, which always throw.
    return false;
  }

  @Override
  public String getNamespaceURI() {
    return null;
  }

  @Override
  public String getPrefix() {
    return null;
  }

  @Override
  public String getVersion() {
    return null;
  }

  @Override
  public boolean isStandalone() {
    return false;
  }

  @Override
  public boolean standaloneSet() {
    return false;
  }

  @Override
  public String getCharacterEncodingScheme() {
    return null;
  }

  @Override
  public String getPITarget() {
    return null;
  }

  @Override
  public String getPIData() {
    return null;
  }
  
  
}
