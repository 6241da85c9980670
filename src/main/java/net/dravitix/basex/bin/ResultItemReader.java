package net.dravitix.basex.bin;

import java.nio.CharBuffer;

import javax.xml.xquery.XQItemType;

/**
 * Each kind of item has one holder object that is updated in place and returned again on later
 * calls, so a caller must finish with an item before calling next() again. readAttribute and readPi
 * build new objects instead.
 */
public class ResultItemReader implements ItemIterator {

  private final Session session;
  private ResponseStream itemSource;

  private ResponseItem currentItem = null;

  private TextValue textValue = null;
  private BinaryValue binaryValue = null;
  private StringValue stringValue = null;
  private DocumentNode documentNode = null;
  private ItemSequence itemSequence = null;
  private NodeValue nodeValue = null;
  private ElementValue elementValue = null;

  public ResultItemReader(Session session) {
    this.session = session;
  }

  public void setItemSource(ResponseStream itemSource) {
    // Clears the current item when the source changes. The holders, the sequence among them, are
    // kept across sources.
    this.currentItem = null;
    this.itemSource = itemSource;
  }

  private AtomicItem readText(ResponseItem response) {

    AtomicItem result;
    if (response.isStreamed()) {
      if (binaryValue != null)
        binaryValue.update(response.getItemStream());
      else
        binaryValue = ItemFactory.createBinary(response.getItemStream());
      result = binaryValue;
    }
    else {
      CharBuffer buffer = response.getItemCharBuffer();
      if (textValue != null)
        textValue.update(buffer.array(), buffer.position(), buffer.length());
      else
        textValue = ItemFactory.createText(buffer.array(), buffer.position(),
            buffer.length());
      result = textValue;
    }

    // type code 1 gives the default type
    int type = response.getItemBaseType();
    if (type != 1) {      
      result.setType(ItemTypes.forCode(type));
    } else {
      result.setType(ItemTypes.forCode(XQItemType.XQBASETYPE_ANYATOMICTYPE));
    }

    return result;
  }

  private ItemBase readStringItem(ResponseItem response) {
    ItemBase item;
    
    if (response.isStreamed()) {
      if (nodeValue != null)
        nodeValue.update(response.getItemStream(), response.getItemString());
      else
        nodeValue = ItemFactory.createNode(response.getItemStream(), response
            .getItemString());
      item = nodeValue;

    }
    else {
      if (stringValue != null)
        stringValue
            .update(response.getItemCharBuffer().array(), response.getItemCharBuffer().position(),
                response.getItemCharBuffer().length());
      else
        stringValue = ItemFactory.createString(response.getItemCharBuffer().array(),
            response.getItemCharBuffer().position(), response.getItemCharBuffer().length(),
            response.getItemString(), false);
      item = stringValue;
    }

    item.setName(response.getItemString());
    return item;
  }

  private ElementValue readElementItem(ResponseItem response) {
    if (elementValue != null) {
      elementValue.update(response);
      elementValue.setName(response.getItemString());
    }
    else
      elementValue = ItemFactory.createElement(response);
    
    return elementValue;
  }

  private DocumentNode readDocumentNode(ResponseItem response) {
    CharBuffer buffer;
    // A binary document is decoded with Codec and wrapped, so both branches pass the same array,
    // position and length to the holder.
    if (response.isStreamed())
      buffer = CharBuffer.wrap(Codec.decode(response.getItemReader()));
    else
      buffer = response.getItemCharBuffer();

    if (documentNode != null) {
      documentNode.update(buffer.array(), buffer.position(), buffer.length());
      // Clears the name left by an earlier item. next() sets the name again from the response
      // afterwards.
      documentNode.setName(null);
    }
    else
      documentNode = ItemFactory.createDocument(buffer.array(), buffer.position(),
          buffer.length());

    return documentNode;
  }

  public DocumentNode readAttribute(ResponseItem response) {
    if (!response.isStreamed()) {
      return ItemFactory.createAttribute(response.getItemCharBuffer().array(), response.getItemCharBuffer().position(),
          response.getItemCharBuffer().length(), response.getItemString());
    }
    
    byte[] bytes = Codec.decode(response.getItemStream());
    // Binary values are decoded and then read as UTF-8. Unlike the text branch, no name is passed
    // here.
    return ItemFactory.createAttribute(new String(bytes, C.CHARSET), null);
  }

  public DocumentNode readComment(ResponseItem response) {
    // Comments and namespaces share the documentNode holder. The type is set after the read so it
    // replaces the type of whatever the holder held before.
    readDocumentNode(response);
    documentNode.setType(ItemTypes.comment());
    return documentNode;
  }

  public DocumentNode readNamespace(ResponseItem response) {
    readDocumentNode(response);
    documentNode.setType(ItemTypes.namespace());
    return documentNode;
  }

  /**
   * Read an incoming processing-instruction response item. Binary
   * (streamed) items are not supported.
   */
  public DocumentNode readPi(ResponseItem response) {
    // Checked first because createPi only accepts character data.
    if (response.isStreamed())
      throw new XqjException("Streaming processing instructions currently unsupported.", "XQJBR002");
    
    // Replaces the shared documentNode holder with a new object, so later comment and namespace
    // reads update this object.
    documentNode =
        ItemFactory.createPi(response.getItemCharBuffer().array(), response.getItemCharBuffer().position(),
            response.getItemCharBuffer().length());
    return documentNode;

  }

  /**
   * One sequence holder is updated in place across calls and holds the item read. When typed, its
   * type follows that item; otherwise it is untyped.
   */
  public ItemSequence buildSequence(ItemBase item, boolean typed) {
    if (itemSequence != null) {
      itemSequence.update(item, typed);
      itemSequence.setType(typed ? item.getItemType()
          : ItemTypes.untyped());
    }
    else
      itemSequence = ItemFactory.createSequence(item, typed);

    return itemSequence;
  }

  @Override
  public ItemBase next() {
    // Returns null rather than throwing once the source is exhausted.
    if (itemSource.next() == false)
      return null;
    currentItem = itemSource.getItem();

    ItemBase item = null;

    // Dispatch on the item kind. Document(schema-element()), schema-element(), schema-attribute() and
    // any unknown kind throw instead of returning.
    switch (currentItem.getItemTypeCode()) {

      case XQItemType.XQITEMKIND_ATOMIC:
        item = readText(currentItem);
        break;

      case XQItemType.XQITEMKIND_ATTRIBUTE:
        item = readAttribute(currentItem);
        break;

      case XQItemType.XQITEMKIND_COMMENT:
        item = readComment(currentItem);
        break;

      case XQItemType.XQITEMKIND_DOCUMENT:
        // Documents return the shared sequence holder, which holds just the item read.
        item = buildSequence(readNamespace(currentItem), false);
        break;

      case XQItemType.XQITEMKIND_DOCUMENT_ELEMENT:
        item = buildSequence(readStringItem(currentItem), true);
        break;

      case XQItemType.XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT:
        throw new XqjException("document(schema-element()) datatype not supported.", "XQJBR004");

      case XQItemType.XQITEMKIND_ELEMENT:
        item = readStringItem(currentItem);
        break;

      case XQItemType.XQITEMKIND_ITEM:
        item = readNamespace(currentItem);
        break;

      case XQItemType.XQITEMKIND_NODE:
        item = readElementItem(currentItem);
        break;

      case XQItemType.XQITEMKIND_PI:
        item = readPi(currentItem);
        break;

      case XQItemType.XQITEMKIND_TEXT:
        item = readNamespace(currentItem);
        break;

      case XQItemType.XQITEMKIND_SCHEMA_ELEMENT:
        throw new XqjException("schema-element() datatype not supported.", "XQJBR006");

      case XQItemType.XQITEMKIND_SCHEMA_ATTRIBUTE:
        throw new XqjException("schema-attribute() datatype not supported.", "XQJBR005");

      default:
        throw new XqjException("Unable to handle result item.\nPlease create a"
            + " concise, isolated example of your XQuery or what "
            + " you were trying to do and submit it to http://tracker.example/issues",
            "XQJBR007");
    }

    // The name is set from the response for every kind, including sequences, after any name the
    // reader set.
    item.setName(currentItem.getItemString());
    return item;
  }

}
