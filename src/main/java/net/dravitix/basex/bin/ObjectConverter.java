/*
 * One switch on the item's base type turns its string value into the Java type XQJ expects, for
 * example xs:int into Integer and xs:date into XMLGregorianCalendar. Every parse failure inside
 * the switch is caught at the end and reported under the single code XQJCE009, together with the
 * text and the type code.
 */
package net.dravitix.basex.bin;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Base64;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;

/**
 * Maps an atomic item to the Java object that XQJ getObject() returns for its base type.
 */
public final class ObjectConverter {

	private ObjectConverter() {
	}

	/**
	 * Converts the string value of the item according to its base type. Text that does not parse
	 * as that type gives an XqjException with code XQJCE009; unmapped types give the text.
	 */
	public static Object toObject(AtomicItem item) throws XQException {
		// An item whose type has no base type makes getBaseType throw XQException, which passes to
		// the caller.
		int type = item.getItemType().getBaseType();
		String text = item.getStringValue();
		try {
			switch (type) {
			case XQItemType.XQBASETYPE_BOOLEAN: {
				// Only these four lexical forms are accepted and case matters, so " 1 " gives TRUE
				// but "TRUE" fails with XQJCE009, unlike Codec.parseBoolean.
				String v = text.trim();
				if (v.equals("true") || v.equals("1"))
					return Boolean.TRUE;
				if (v.equals("false") || v.equals("0"))
					return Boolean.FALSE;
				throw new IllegalArgumentException("not an xs:boolean");
			}
			case XQItemType.XQBASETYPE_BYTE:
				return Byte.valueOf(text.trim());
			case XQItemType.XQBASETYPE_SHORT:
				return Short.valueOf(text.trim());
			case XQItemType.XQBASETYPE_INT:
				return Integer.valueOf(text.trim());
			case XQItemType.XQBASETYPE_LONG:
				return Long.valueOf(text.trim());
			case XQItemType.XQBASETYPE_FLOAT:
				// XML writes infinity as INF and -INF and Java as Infinity, so the text is
				// rewritten before parsing; NaN parses as it is.
				return Float.valueOf(text.trim().replace("INF", "Infinity"));
			case XQItemType.XQBASETYPE_DOUBLE:
				return Double.valueOf(text.trim().replace("INF", "Infinity"));
			case XQItemType.XQBASETYPE_DECIMAL:
				return new BigDecimal(text.trim());
			case XQItemType.XQBASETYPE_INTEGER:
			case XQItemType.XQBASETYPE_NONPOSITIVE_INTEGER:
			case XQItemType.XQBASETYPE_NEGATIVE_INTEGER:
			case XQItemType.XQBASETYPE_NONNEGATIVE_INTEGER:
			case XQItemType.XQBASETYPE_POSITIVE_INTEGER:
			case XQItemType.XQBASETYPE_UNSIGNED_LONG:
			case XQItemType.XQBASETYPE_UNSIGNED_INT:
			case XQItemType.XQBASETYPE_UNSIGNED_SHORT:
			case XQItemType.XQBASETYPE_UNSIGNED_BYTE:
				// Every integer subtype other than long, int, short and byte becomes a BigInteger.
				return new BigInteger(text.trim());
			case XQItemType.XQBASETYPE_STRING:
			case XQItemType.XQBASETYPE_NORMALIZED_STRING:
			case XQItemType.XQBASETYPE_TOKEN:
			case XQItemType.XQBASETYPE_LANGUAGE:
			case XQItemType.XQBASETYPE_NAME:
			case XQItemType.XQBASETYPE_NCNAME:
			case XQItemType.XQBASETYPE_NMTOKEN:
			case XQItemType.XQBASETYPE_ID:
			case XQItemType.XQBASETYPE_IDREF:
			case XQItemType.XQBASETYPE_ENTITY:
			case XQItemType.XQBASETYPE_UNTYPEDATOMIC:
				// String-derived types come back untrimmed, since their whitespace is part of the
				// value.
				return text;
			case XQItemType.XQBASETYPE_ANYURI:
				return new URI(text.trim());
			case XQItemType.XQBASETYPE_QNAME:
			case XQItemType.XQBASETYPE_NOTATION: {
				String v = text.trim();
				// AtomicItem only hands out a namespace URI for xs:QName items
				URI ns = type == XQItemType.XQBASETYPE_QNAME ? item.getNodeUri() : null;
				String uri = ns == null ? "" : ns.toString();
				// A prefix becomes the QName's prefix: "x:local" gives QName(uri, "local", "x"),
				// and "local" gives a QName with no prefix.
				int colon = v.indexOf(':');
				if (colon < 0)
					return new QName(uri, v);
				return new QName(uri, v.substring(colon + 1), v.substring(0, colon));
			}
			case XQItemType.XQBASETYPE_DATE:
			case XQItemType.XQBASETYPE_DATETIME:
			case XQItemType.XQBASETYPE_TIME:
			case XQItemType.XQBASETYPE_GYEAR:
			case XQItemType.XQBASETYPE_GYEARMONTH:
			case XQItemType.XQBASETYPE_GMONTH:
			case XQItemType.XQBASETYPE_GMONTHDAY:
			case XQItemType.XQBASETYPE_GDAY:
				// A new DatatypeFactory is obtained on each call, and the lexical form alone
				// decides which calendar fields are set.
				return DatatypeFactory.newInstance().newXMLGregorianCalendar(text.trim());
			case XQItemType.XQBASETYPE_DURATION:
				return DatatypeFactory.newInstance().newDuration(text.trim());
			case XQItemType.XQBASETYPE_YEARMONTHDURATION:
				return DatatypeFactory.newInstance().newDurationYearMonth(text.trim());
			case XQItemType.XQBASETYPE_DAYTIMEDURATION:
				return DatatypeFactory.newInstance().newDurationDayTime(text.trim());
			case XQItemType.XQBASETYPE_BASE64BINARY:
				// All whitespace, line breaks included, is removed first because the basic decoder
				// rejects it.
				return Base64.getDecoder().decode(text.replaceAll("\\s", ""));
			case XQItemType.XQBASETYPE_HEXBINARY: {
				String v = text.trim();
				// Two hex digits make one byte: "0aFF" gives hi 0 and lo 10, so byte 10, then hi
				// 15 and lo 15, so (byte) 255, which is -1.
				if (v.length() % 2 != 0)
					throw new IllegalArgumentException("odd number of hex digits");
				byte[] bytes = new byte[v.length() / 2];
				for (int i = 0; i < bytes.length; i++) {
					int hi = Character.digit(v.charAt(2 * i), 16);
					int lo = Character.digit(v.charAt(2 * i + 1), 16);
					// Character.digit returns -1 for a char that is not a hex digit, which is
					// caught here.
					if (hi < 0 || lo < 0)
						throw new IllegalArgumentException("not a hex digit");
					bytes[i] = (byte) ((hi << 4) | lo);
				}
				return bytes;
			}
			default:
				// Types with no mapping, such as xs:anyAtomicType, give the text as it is.
				return text;
			}
		} catch (IllegalArgumentException | URISyntaxException e) {
			// NumberFormatException is an IllegalArgumentException too
			throw new XqjException("Can not convert \"" + text + "\" to a Java object for base type "
					+ type + ": " + e.getMessage(), "XQJCE009", e);
		} catch (DatatypeConfigurationException e) {
			// The same code XQJCE009 is used even though the text itself was never parsed.
			throw new XqjException("No DatatypeFactory available.", "XQJCE009", e);
		}
	}
}
