/*
 * Constants read by index: a charset for byte and text conversion, and two tables that turn a
 * BaseX type id into an XQJ item kind and base type. A caller gets the kind from one table and the
 * base type from the other, so id 11 gives XQITEMKIND_ELEMENT and XQBASETYPE_UNTYPED, and id 56
 * gives 1 and XQBASETYPE_INT. The kind table has 32 entries and the base type table 87, so an id
 * past either end throws ArrayIndexOutOfBoundsException and does not fall back to 1. The arrays
 * are public and mutable, so any change made to them is seen by every later lookup.
 */
package net.dravitix.basex.bin;

import java.nio.charset.Charset;

import javax.xml.xquery.XQItemType;

/**
 * Constants shared by the connections.
 */
public final class C {

	/** The SET DEFAULTDB value used when no defaultDb property is given. */
	public static final boolean DEFAULT_DB = true;

	/**
	 * Looked up once when the class loads. BinaryValue, NodeValue, CharBufferReader and
	 * EncodingStreams.newWriter all decode or encode with it, so text read from a stream and text
	 * written without an encoding are both UTF-8. Codec.charsToStream names UTF-8 through
	 * StandardCharsets instead, so changing this constant would not change that method.
	 */
	public static final Charset CHARSET = Charset.forName("UTF-8");

	/**
	 * BaseX node type id (below 32) to the XQJ item kind that ResultItemReader dispatches on; every
	 * other id is 1 (atomic).
	 */
	public static final int[] TYPE_ID_TO_ITEM_KIND = {
			1, 1, 1, 1, 1, 1, 1, 1,
			XQItemType.XQITEMKIND_NODE, // 8 node()
			XQItemType.XQITEMKIND_TEXT, // 9 text()
			XQItemType.XQITEMKIND_PI, // 10 processing-instruction()
			XQItemType.XQITEMKIND_ELEMENT, // 11 element()
			XQItemType.XQITEMKIND_DOCUMENT, // 12 document-node()
			XQItemType.XQITEMKIND_DOCUMENT_ELEMENT, // 13 document-node(element())
			XQItemType.XQITEMKIND_ATTRIBUTE, // 14 attribute()
			XQItemType.XQITEMKIND_COMMENT, // 15 comment()
			XQItemType.XQITEMKIND_ITEM, // 16 namespace-node()
			XQItemType.XQITEMKIND_SCHEMA_ELEMENT, // 17 schema-element()
			XQItemType.XQITEMKIND_SCHEMA_ATTRIBUTE, // 18 schema-attribute()
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

	/**
	 * BaseX type id (0 to 86) to the XQJ base type; ids without an XQJ base type give 1.
	 */
	public static final int[] TYPE_ID_TO_BASE_TYPE = {
			// 0 - 9: function and other non-node ids, node(), text()
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			// 10 - 15: processing-instruction, element, document, document(element), attribute,
			// comment
			XQItemType.XQBASETYPE_STRING, XQItemType.XQBASETYPE_UNTYPED,
			XQItemType.XQBASETYPE_UNTYPED, XQItemType.XQBASETYPE_UNTYPED,
			XQItemType.XQBASETYPE_UNTYPEDATOMIC, XQItemType.XQBASETYPE_STRING,
			// 16 - 31: other nodes, map, array
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			// 32 item(), 33 untyped, 34 anyType, 35 anySimpleType, 36 anyAtomicType,
			// 37 untypedAtomic, 38 string, 39 normalizedString, 40 token, 41 language
			1, XQItemType.XQBASETYPE_UNTYPED, XQItemType.XQBASETYPE_ANYTYPE,
			XQItemType.XQBASETYPE_ANYSIMPLETYPE, XQItemType.XQBASETYPE_ANYATOMICTYPE,
			XQItemType.XQBASETYPE_UNTYPEDATOMIC, XQItemType.XQBASETYPE_STRING,
			XQItemType.XQBASETYPE_NORMALIZED_STRING, XQItemType.XQBASETYPE_TOKEN,
			XQItemType.XQBASETYPE_LANGUAGE,
			// 42 NMTOKEN, 43 Name, 44 NCName, 45 ID, 46 IDREF, 47 ENTITY, 48 float, 49 double,
			// 50 decimal, 51 precisionDecimal
			XQItemType.XQBASETYPE_NMTOKEN, XQItemType.XQBASETYPE_NAME,
			XQItemType.XQBASETYPE_NCNAME, XQItemType.XQBASETYPE_ID, XQItemType.XQBASETYPE_IDREF,
			XQItemType.XQBASETYPE_ENTITY, XQItemType.XQBASETYPE_FLOAT,
			XQItemType.XQBASETYPE_DOUBLE, XQItemType.XQBASETYPE_DECIMAL, 1,
			// 52 integer, 53 nonPositiveInteger, 54 negativeInteger, 55 long, 56 int, 57 short,
			// 58 byte, 59 nonNegativeInteger, 60 unsignedLong, 61 unsignedInt
			XQItemType.XQBASETYPE_INTEGER, XQItemType.XQBASETYPE_NONPOSITIVE_INTEGER,
			XQItemType.XQBASETYPE_NEGATIVE_INTEGER, XQItemType.XQBASETYPE_LONG,
			XQItemType.XQBASETYPE_INT, XQItemType.XQBASETYPE_SHORT, XQItemType.XQBASETYPE_BYTE,
			XQItemType.XQBASETYPE_NONNEGATIVE_INTEGER, XQItemType.XQBASETYPE_UNSIGNED_LONG,
			XQItemType.XQBASETYPE_UNSIGNED_INT,
			// 62 unsignedShort, 63 unsignedByte, 64 positiveInteger, 65 duration,
			// 66 yearMonthDuration, 67 dayTimeDuration, 68 dateTime, 69 dateTimeStamp, 70 date,
			// 71 time
			XQItemType.XQBASETYPE_UNSIGNED_SHORT, XQItemType.XQBASETYPE_UNSIGNED_BYTE,
			XQItemType.XQBASETYPE_POSITIVE_INTEGER, XQItemType.XQBASETYPE_DURATION,
			XQItemType.XQBASETYPE_YEARMONTHDURATION, XQItemType.XQBASETYPE_DAYTIMEDURATION,
			XQItemType.XQBASETYPE_DATETIME, 1, XQItemType.XQBASETYPE_DATE,
			XQItemType.XQBASETYPE_TIME,
			// 72 gYearMonth, 73 gYear, 74 gMonthDay, 75 gDay, 76 gMonth, 77 boolean, 78 binary,
			// 79 base64Binary, 80 hexBinary, 81 anyURI
			XQItemType.XQBASETYPE_GYEARMONTH, XQItemType.XQBASETYPE_GYEAR,
			XQItemType.XQBASETYPE_GMONTHDAY, XQItemType.XQBASETYPE_GDAY,
			XQItemType.XQBASETYPE_GMONTH, XQItemType.XQBASETYPE_BOOLEAN, 1,
			XQItemType.XQBASETYPE_BASE64BINARY, XQItemType.XQBASETYPE_HEXBINARY,
			XQItemType.XQBASETYPE_ANYURI,
			// 82 QName, 83 NOTATION, 84 numeric, 85, 86 java()
			XQItemType.XQBASETYPE_QNAME, XQItemType.XQBASETYPE_NOTATION, 1, 1, 1 };

	/**
	 * Private so that the class, which holds only static constants, is never instantiated.
	 */
	private C() {
	}
}
