/*
 * Wraps a single atomic value held as a string and converts it to Java primitives, objects,
 * strings and serialized output. Each getter reads the base type from getItemType() to decide
 * whether a conversion is allowed, and then parses getStringValue(). Narrow integer getters accept
 * their exact type, integer types, decimal, float and double, and report parse failures as cast
 * errors. Subclasses supply only the string value and writeItem(Writer, Properties), which
 * getItemAsString and the stream variant of writeItem both route through.
 */
package net.dravitix.basex.bin;

import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.util.Properties;

import javax.xml.stream.XMLStreamReader;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Base class for items holding an atomic value.
 */
public abstract class AtomicItem extends ItemBase implements Cloneable {
	
	/**
	 * Always throws, so a caller only continues past this call when the base type matched; both
	 * codes index TypeNames.baseTypeNames to name the types in the message.
	 */
	protected void throwCastError(int fromType, int toType){
		throw new XqjException(
				"cannot cast " + TypeNames.baseTypeNames[fromType] + " to " + TypeNames.baseTypeNames[toType], 
				"XQJCE002");		
	}
	
	public boolean getBoolean() throws XQException {
		if(getItemType().getBaseType()!=XQItemType.XQBASETYPE_BOOLEAN){
			throwCastError(itemType.getBaseType(), 
					XQItemType.XQBASETYPE_BOOLEAN);
		}
		// Only a boolean base type reaches here; Boolean.parseBoolean yields true solely for
		// "true" in any case, and false for everything else.
		return Boolean.parseBoolean(getStringValue());
	}
	
	public byte getByte() throws XQException {
		// The exact xs:byte branch does not catch NumberFormatException, so a malformed string
		// escapes unwrapped here.
		if(getItemType().getBaseType()==XQItemType.XQBASETYPE_BYTE){
			return Byte.parseByte(getStringValue());
		} else {		
			// Covers types Codec.typeMatches accepts against xs:integer plus decimal, float and
			// double; the value still must parse as a plain byte, so "300" or "1.5" both end in
			// XQJCE004.
			if(Codec.typeMatches(ItemTypes.atomicType(XQItemType.XQBASETYPE_INTEGER),getItemType())||
					getItemType().getBaseType()==XQItemType.XQBASETYPE_DECIMAL||
					getItemType().getBaseType()==XQItemType.XQBASETYPE_FLOAT||
					getItemType().getBaseType()==XQItemType.XQBASETYPE_DOUBLE){
				try {
					return Byte.parseByte(getStringValue());
				} catch(NumberFormatException e){
					throw new XqjException("Can not cast "+getTypeDescription()+" to a " +
							"Java \"byte\" because \""+getStringValue() +
							"\" is outside the range or scope of Java \"byte\".", "XQJCE004");
				}
			}
			// Reached for every other type, such as strings or booleans, even when their text
			// would parse.
			throw new XqjException("The XQJ Specification states that " +
					"the XDM "+getTypeDescription() +" datatype can not be cast into " +
					"a a Java \"byte\".\nConsider modifying your XQuery " +
					"expression to return an xs:byte instead?", "XQJCE005");
		}
	}
	
	public double getDouble() throws XQException {
		if (getItemType().getBaseType()!=XQItemType.XQBASETYPE_DOUBLE)
			throwCastError(getItemType().getBaseType(), XQItemType.XQBASETYPE_DOUBLE);
		// Swapping INF for Infinity lets Java parse the XDM spellings, so "-INF" becomes
		// "-Infinity" and parses to negative infinity.
		return Double.valueOf(getStringValue().replace("INF", "Infinity"));
	}
	
	public float getFloat() throws XQException {
		if (getItemType().getBaseType()!=XQItemType.XQBASETYPE_FLOAT)
			throwCastError(getItemType().getBaseType(), XQItemType.XQBASETYPE_FLOAT);
		return Float.valueOf(getStringValue().replace("INF", "Infinity"));
	}
	
	public int getInt() throws XQException {
		if (getItemType().getBaseType()==XQItemType.XQBASETYPE_INT){
			return Integer.parseInt(getStringValue());
		} else {
			// Same acceptance rule as getByte; for example "3000000000" is an integer but
			// overflows int, giving XQJCE001.
			if(Codec.typeMatches(ItemTypes.atomicType(XQItemType.XQBASETYPE_INTEGER),getItemType())||
					getItemType().getBaseType()==XQItemType.XQBASETYPE_DECIMAL||
					getItemType().getBaseType()==XQItemType.XQBASETYPE_FLOAT||
					getItemType().getBaseType()==XQItemType.XQBASETYPE_DOUBLE){
				try {
					return Integer.parseInt(getStringValue());
				} catch(NumberFormatException e){
					throw new XqjException("Can not cast "+getTypeDescription()+" to a " +
							"Java \"int\" because \""+getStringValue() +
							"\" is outside the range or scope of Java \"int\".", "XQJCE001");
				}
			}
			throw new XqjException("The XQJ Specification states that " +
					"the XDM "+getTypeDescription() +" datatype can not be cast into " +
					"a a Java \"int\".\nConsider modifying your XQuery " +
					"expression to return an xs:int instead?", "XQJCE006");
		}
	}
	
	public String getAtomicValue()  {
		return getStringValue();
	}
	
	public long getLong() throws XQException {
		if (getItemType().getBaseType()==XQItemType.XQBASETYPE_LONG){
			return Long.parseLong(getStringValue());
		} else {
			if(Codec.typeMatches(ItemTypes.atomicType(XQItemType.XQBASETYPE_INTEGER),getItemType())||
					getItemType().getBaseType()==XQItemType.XQBASETYPE_DECIMAL||
					getItemType().getBaseType()==XQItemType.XQBASETYPE_FLOAT||
					getItemType().getBaseType()==XQItemType.XQBASETYPE_DOUBLE){
				try {
					return Long.parseLong(getStringValue());
				} catch(NumberFormatException e){
					throw new XqjException("Can not cast "+getTypeDescription()+" to a " +
							"Java \"long\" because \""+getStringValue() +
							"\" is outside the range or scope of Java \"long\".", "XQJCE002");
				}
			}
			throw new XqjException("The XQJ Specification states that " +
					"the XDM "+getTypeDescription() +" datatype can not be cast into " +
					"a a Java \"long\".\nConsider modifying your XQuery " +
					"expression to return an xs:long instead?", "XQJCE008");
		}
	}
	
	public URI getNodeUri() throws XQException {
		// Only QName-typed atomics defer to the base implementation; every other atomic type is
		// rejected with XQJIA09.
		if (getItemType().getBaseType()!=XQItemType.XQBASETYPE_QNAME)
			throw new XqjException("Can not get a URI from an Atomic Type.", "XQJIA09");
		return super.getNodeUri();
	}
	
	public Object getObject() throws XQException {
		return ObjectConverter.toObject(this);
	}
		
	public XMLStreamReader getItemAsStream()  {
		// An atomic value produces no XML events, so the stream is empty; ItemStreamReader uses
		// the string form for atomics instead.
		return new EmptyXmlStreamReader();
	}
	
	public String getItemAsString(Properties props)  {
		// Without properties the raw lexical value is returned; with properties the value is
		// serialized through the subclass writer, so options such as encoding can apply.
		if (props == null) {
			return getStringValue();
		} else {
			StringItemWriter writer = new StringItemWriter();
			writeItem(writer, props);
			return writer.toString();
		}
	}
	
	public short getShort() throws XQException {
		if (getItemType().getBaseType()==XQItemType.XQBASETYPE_SHORT){
			return Short.parseShort(getStringValue());
		} else {
			if(Codec.typeMatches(ItemTypes.atomicType(XQItemType.XQBASETYPE_INTEGER),getItemType())||
					getItemType().getBaseType()==XQItemType.XQBASETYPE_DECIMAL||
					getItemType().getBaseType()==XQItemType.XQBASETYPE_FLOAT||
					getItemType().getBaseType()==XQItemType.XQBASETYPE_DOUBLE){
				try {
					return Short.parseShort(getStringValue());
				} catch(NumberFormatException e){
					throw new XqjException("Can not cast "+getTypeDescription()+" to a " +
							"Java \"short\" because \""+getStringValue() +
							"\" is outside the range or scope of Java \"short\".", "XQJCE003");
				}
			}
			throw new XqjException("The XQJ Specification states that " +
					"the XDM "+getTypeDescription() +" datatype can not be cast into " +
					"a a Java \"short\".\nConsider modifying your XQuery " +
					"expression to return an xs:short instead?", "XQJCE007");
		}
	}
	
	public void writeItemToSAX(ContentHandler h) {
		try {
			// Wraps the value as text inside a single r:result element in a fixed namespace,
			// giving the handler a complete one-element document.
			h.startDocument();
			h.startPrefixMapping("r", "http://www.dravitix.net/");
			h.startElement("http://www.dravitix.net/", "result", "r:result", new AttributesImpl());
			String t = getItemAsString(null);
			h.characters(t.toCharArray(), 0, t.length());
			h.endElement("http://www.dravitix.net/", "result", "r:result");
			h.endPrefixMapping("r");
			h.endDocument();
		} catch (SAXException e) {
			throw new XqjException("Could not write "+getTypeDescription()+" to SAX ContentHandler.",
					"XQJASAX02", e);
		}
	}
	
	public void writeItem(OutputStream os, Properties props) {
		// A null props means the platform-chosen encoding argument of null and no byte-order mark;
		// the mark is written only when byte-order-mark is exactly "yes".
		writeItem(EncodingStreams.createWriter(os, 
				(props==null?null:props.getProperty("encoding")), 
				(props==null?false:"yes".equals(props.getProperty("byte-order-mark")))), props);
	}
	
	abstract public void writeItem(Writer writer, Properties props);
	
	abstract public String getStringValue();
	
	/**
	 * Clones through ItemBase.clone().
	 */
	public Object clone() {
		return super.clone();
	}
}
