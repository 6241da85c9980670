/*
 * Static helpers used across the item classes. A parent table of the XML Schema built-in types,
 * filled once in the static block, lets typeMatches decide derivation by walking from a type up to
 * the root. The decode methods pull a whole stream or reader into memory and turn read failures
 * into XqjException with code XQJCD001. format, checkNotNull and parseBoolean are independent
 * one-step helpers.
 */
package net.dravitix.basex.bin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;

/**
 * Small shared helpers: trace message rendering, argument checks, boolean property parsing,
 * XML Schema type derivation checks and whole-stream reading.
 */
public final class Codec {

	/**
	 * Parent of each XQJ base type constant in the XML Schema built-in type hierarchy, indexed by
	 * the constant; -1 marks the root (xs:anyType) and unused slots.
	 */
	private static final int[] PARENT = new int[52];

	static {
		// Filling with -1 first ends every upward walk: any constant not given a parent below,
		// xs:anyType included, stops the loop in typeMatches.
		Arrays.fill(PARENT, -1);
		PARENT[XQItemType.XQBASETYPE_ANYSIMPLETYPE] = XQItemType.XQBASETYPE_ANYTYPE;
		PARENT[XQItemType.XQBASETYPE_UNTYPED] = XQItemType.XQBASETYPE_ANYTYPE;
		PARENT[XQItemType.XQBASETYPE_ANYATOMICTYPE] = XQItemType.XQBASETYPE_ANYSIMPLETYPE;
		PARENT[XQItemType.XQBASETYPE_IDREFS] = XQItemType.XQBASETYPE_ANYSIMPLETYPE;
		PARENT[XQItemType.XQBASETYPE_ENTITIES] = XQItemType.XQBASETYPE_ANYSIMPLETYPE;
		PARENT[XQItemType.XQBASETYPE_NMTOKENS] = XQItemType.XQBASETYPE_ANYSIMPLETYPE;

		// primitive types
		int[] primitives = {
				XQItemType.XQBASETYPE_UNTYPEDATOMIC, XQItemType.XQBASETYPE_ANYURI,
				XQItemType.XQBASETYPE_BASE64BINARY, XQItemType.XQBASETYPE_BOOLEAN,
				XQItemType.XQBASETYPE_DATE, XQItemType.XQBASETYPE_DATETIME,
				XQItemType.XQBASETYPE_DECIMAL, XQItemType.XQBASETYPE_DOUBLE,
				XQItemType.XQBASETYPE_DURATION, XQItemType.XQBASETYPE_FLOAT,
				XQItemType.XQBASETYPE_GDAY, XQItemType.XQBASETYPE_GMONTH,
				XQItemType.XQBASETYPE_GMONTHDAY, XQItemType.XQBASETYPE_GYEAR,
				XQItemType.XQBASETYPE_GYEARMONTH, XQItemType.XQBASETYPE_HEXBINARY,
				XQItemType.XQBASETYPE_NOTATION, XQItemType.XQBASETYPE_QNAME,
				XQItemType.XQBASETYPE_STRING, XQItemType.XQBASETYPE_TIME };
		// Every primitive atomic type, and xs:untypedAtomic with them, hangs directly under
		// xs:anyAtomicType.
		for (int p : primitives)
			PARENT[p] = XQItemType.XQBASETYPE_ANYATOMICTYPE;

		// durations
		PARENT[XQItemType.XQBASETYPE_YEARMONTHDURATION] = XQItemType.XQBASETYPE_DURATION;
		PARENT[XQItemType.XQBASETYPE_DAYTIMEDURATION] = XQItemType.XQBASETYPE_DURATION;

		// integers
		PARENT[XQItemType.XQBASETYPE_INTEGER] = XQItemType.XQBASETYPE_DECIMAL;
		PARENT[XQItemType.XQBASETYPE_LONG] = XQItemType.XQBASETYPE_INTEGER;
		PARENT[XQItemType.XQBASETYPE_INT] = XQItemType.XQBASETYPE_LONG;
		PARENT[XQItemType.XQBASETYPE_SHORT] = XQItemType.XQBASETYPE_INT;
		PARENT[XQItemType.XQBASETYPE_BYTE] = XQItemType.XQBASETYPE_SHORT;
		PARENT[XQItemType.XQBASETYPE_NONPOSITIVE_INTEGER] = XQItemType.XQBASETYPE_INTEGER;
		PARENT[XQItemType.XQBASETYPE_NEGATIVE_INTEGER] = XQItemType.XQBASETYPE_NONPOSITIVE_INTEGER;
		PARENT[XQItemType.XQBASETYPE_NONNEGATIVE_INTEGER] = XQItemType.XQBASETYPE_INTEGER;
		PARENT[XQItemType.XQBASETYPE_POSITIVE_INTEGER] = XQItemType.XQBASETYPE_NONNEGATIVE_INTEGER;
		PARENT[XQItemType.XQBASETYPE_UNSIGNED_LONG] = XQItemType.XQBASETYPE_NONNEGATIVE_INTEGER;
		PARENT[XQItemType.XQBASETYPE_UNSIGNED_INT] = XQItemType.XQBASETYPE_UNSIGNED_LONG;
		PARENT[XQItemType.XQBASETYPE_UNSIGNED_SHORT] = XQItemType.XQBASETYPE_UNSIGNED_INT;
		PARENT[XQItemType.XQBASETYPE_UNSIGNED_BYTE] = XQItemType.XQBASETYPE_UNSIGNED_SHORT;

		// strings
		PARENT[XQItemType.XQBASETYPE_NORMALIZED_STRING] = XQItemType.XQBASETYPE_STRING;
		PARENT[XQItemType.XQBASETYPE_TOKEN] = XQItemType.XQBASETYPE_NORMALIZED_STRING;
		PARENT[XQItemType.XQBASETYPE_LANGUAGE] = XQItemType.XQBASETYPE_TOKEN;
		PARENT[XQItemType.XQBASETYPE_NMTOKEN] = XQItemType.XQBASETYPE_TOKEN;
		PARENT[XQItemType.XQBASETYPE_NAME] = XQItemType.XQBASETYPE_TOKEN;
		PARENT[XQItemType.XQBASETYPE_NCNAME] = XQItemType.XQBASETYPE_NAME;
		PARENT[XQItemType.XQBASETYPE_ID] = XQItemType.XQBASETYPE_NCNAME;
		PARENT[XQItemType.XQBASETYPE_IDREF] = XQItemType.XQBASETYPE_NCNAME;
		PARENT[XQItemType.XQBASETYPE_ENTITY] = XQItemType.XQBASETYPE_NCNAME;
	}

	private Codec() {
	}

	/**
	 * Renders a trace message as its id followed by the arguments, e.g. "#63 [a, b]". No message
	 * texts are held here.
	 */
	public static String format(int id, Object... args) {
		StringBuilder sb = new StringBuilder();
		sb.append('#').append(id).append(" [");
		// A null varargs array renders as empty brackets, so format(5, (Object[]) null) gives "#5
		// []".
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				if (i > 0)
					sb.append(", ");
				// String.valueOf prints a null argument as "null" and does not fail.
				sb.append(String.valueOf(args[i]));
			}
		}
		return sb.append(']').toString();
	}

	/**
	 * Throws an XqjException with the given vendor code when value is null.
	 */
	public static void checkNotNull(Object value, String what, String code) {
		// The message begins with what, e.g. "query argument is null", and code becomes the
		// exception's vendor code.
		if (value == null)
			throw new XqjException(what + " argument is null", code);
	}

	/**
	 * "true", "yes" and "1" give true, "false", "no" and "0" give false (trimmed, any case);
	 * null or any other text gives defaultValue.
	 */
	public static boolean parseBoolean(String value, boolean defaultValue) {
		if (value == null)
			return defaultValue;
		// Trimming first lets " Yes " give true; the digits are compared exactly, so "01" gives
		// defaultValue.
		String v = value.trim();
		if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1"))
			return true;
		if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equals("0"))
			return false;
		return defaultValue;
	}

	/**
	 * True when both types have the same item kind and the base type of actual equals, or is
	 * derived from, the base type of expected. Kinds without a base type match on kind alone.
	 */
	public static boolean typeMatches(XQItemType expected, XQItemType actual) {
		// Kinds must be equal, so an element type never matches a document-element type even when
		// their base types are equal.
		if (expected.getItemKind() != actual.getItemKind())
			return false;
		int want;
		int have;
		try {
			want = expected.getBaseType();
			have = actual.getBaseType();
		} catch (XQException e) {
			// getBaseType throws for item kinds that carry no base type; the kinds have already
			// matched, so the types count as matching.
			return true;
		}
		// Walks from the actual base type up through PARENT until -1. For expected xs:integer and
		// actual xs:byte the walk visits byte, short, int, long and integer, then returns true;
		// for expected xs:string it goes on through decimal, anyAtomicType, anySimpleType and
		// anyType, stops at -1 and returns false.
		for (int t = have; t >= 0; t = PARENT[t])
			if (t == want)
				return true;
		return false;
	}

	/**
	 * Reads the whole stream into a byte array. The stream is not closed.
	 */
	public static byte[] decode(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 8192-byte chunks until read returns -1; an empty stream gives an empty array.
		byte[] buf = new byte[8192];
		try {
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
		} catch (IOException e) {
			throw new XqjException("Could not read stream: " + e.getMessage(), "XQJCD001", e);
		}
		return out.toByteArray();
	}

	/**
	 * Reads the whole reader into a char array. The reader is not closed.
	 */
	public static char[] decode(Reader in) {
		CharArrayWriter out = new CharArrayWriter();
		char[] buf = new char[8192];
		try {
			int n;
			// Same loop as the stream version, in chars; a read failure gives the same code
			// XQJCD001.
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
		} catch (IOException e) {
			throw new XqjException("Could not read reader: " + e.getMessage(), "XQJCD001", e);
		}
		return out.toCharArray();
	}

	/**
	 * The chars encoded as UTF-8, as a stream.
	 */
	public static InputStream charsToStream(char[] chars) {
		// The chars become a String and then UTF-8 bytes held wholly in memory; closing the
		// returned ByteArrayInputStream has no effect.
		return new ByteArrayInputStream(new String(chars).getBytes(StandardCharsets.UTF_8));
	}
}
