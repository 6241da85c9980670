/*
 * Static creators that each make a fresh holder, give it a new XQJ type for the kind it is read
 * as, then fill it from chars, a stream or a response. The type is set before the text, and a
 * name, where there is one, after it.
 */
package net.dravitix.basex.bin;

import java.io.InputStream;

import javax.xml.xquery.XQItemType;

/**
 * Creates the item holders; each gets the type of the kind it is read for.
 */
public final class ItemFactory {

	private ItemFactory() {
	}

	/**
	 * Returns the same item it was given, so a call can create, type and fill a holder in one
	 * chain.
	 */
	private static <T extends ItemBase> T typed(T item, int baseType, int kind) {
		item.setType(ItemTypeImpl.create(baseType, kind));
		return item;
	}

	private static DocumentNode document(char[] chars, int offset, int length, int baseType,
			int kind) {
		DocumentNode node = typed(new DocumentNode(), baseType, kind);
		node.update(chars, offset, length);
		return node;
	}

	public static TextValue createText(char[] chars, int offset, int length) {
		// Atomic text gets the general xs:anyAtomicType base, since its exact type is not known
		// here.
		TextValue value = typed(new TextValue(), XQItemType.XQBASETYPE_ANYATOMICTYPE,
				XQItemType.XQITEMKIND_ATOMIC);
		value.update(chars, offset, length);
		return value;
	}

	public static BinaryValue createBinary(InputStream stream) {
		BinaryValue value = typed(new BinaryValue(), XQItemType.XQBASETYPE_ANYATOMICTYPE,
				XQItemType.XQITEMKIND_ATOMIC);
		value.update(stream);
		return value;
	}

	/**
	 * An element, or with document set a document holding one element.
	 */
	public static StringValue createString(char[] chars, int offset, int length, String name,
			boolean document) {
		// The flag picks the kind: createString(c, 0, n, uri, true) gives DOCUMENT_ELEMENT and
		// false gives ELEMENT, both with the untyped base.
		StringValue value = typed(new StringValue(), XQItemType.XQBASETYPE_UNTYPED,
				document ? XQItemType.XQITEMKIND_DOCUMENT_ELEMENT : XQItemType.XQITEMKIND_ELEMENT);
		value.update(chars, offset, length);
		value.setName(name);
		return value;
	}

	public static NodeValue createNode(InputStream stream, String name) {
		NodeValue value = typed(new NodeValue(), XQItemType.XQBASETYPE_UNTYPED,
				XQItemType.XQITEMKIND_ELEMENT);
		value.update(stream, name);
		return value;
	}

	public static ElementValue createElement(ResponseItem response) {
		ElementValue value = typed(new ElementValue(), XQItemType.XQBASETYPE_UNTYPED,
				XQItemType.XQITEMKIND_NODE);
		value.update(response);
		return value;
	}

	public static DocumentNode createDocument(char[] chars, int offset, int length) {
		return document(chars, offset, length, XQItemType.XQBASETYPE_UNTYPED,
				XQItemType.XQITEMKIND_DOCUMENT);
	}

	public static DocumentNode createAttribute(char[] chars, int offset, int length, String name) {
		// Attributes take xs:untypedAtomic as their base, unlike the other nodes here, which are
		// untyped.
		DocumentNode node = document(chars, offset, length, XQItemType.XQBASETYPE_UNTYPEDATOMIC,
				XQItemType.XQITEMKIND_ATTRIBUTE);
		node.setName(name);
		return node;
	}

	public static DocumentNode createAttribute(String value, String name) {
		// The whole string is used, from offset 0 to its length.
		return createAttribute(value.toCharArray(), 0, value.length(), name);
	}

	public static DocumentNode createPi(char[] chars, int offset, int length) {
		return document(chars, offset, length, XQItemType.XQBASETYPE_UNTYPED,
				XQItemType.XQITEMKIND_PI);
	}

	public static ItemSequence createSequence(ItemBase item, boolean typed) {
		ItemSequence sequence = new ItemSequence();
		sequence.update(item, typed);
		// A typed sequence shares the item's type object; otherwise the sequence is item().
		sequence.setType(typed ? item.getItemType() : ItemTypes.untyped());
		return sequence;
	}
}
