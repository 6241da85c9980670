/*
 * Two lookup tables map a numeric index to display text. baseTypeNames holds 52 entries, so
 * baseTypeNames[13] is "xs:integer" and baseTypeNames[29] is "xs:string". itemKindNames holds 14
 * entries, so itemKindNames[7] is "element()" and itemKindNames[2] is "attribute()". An index
 * outside either array throws ArrayIndexOutOfBoundsException.
 */
package net.dravitix.basex.bin;

/**
 * Display names of the XQJ base types and item kinds.
 */
public final class TypeNames {

	/** Indexed by XQJ base type (XQItemType.XQBASETYPE_*); entry 0 is unused. */
	public static final String[] baseTypeNames = { "xs:anyType", "xs:untyped", "xs:anyType",
			"xs:anySimpleType", "xs:anyAtomicType", "xs:untypedAtomic", "xs:dayTimeDuration",
			"xs:yearMonthDuration", "xs:anyURI", "xs:base64Binary", "xs:boolean", "xs:date",
			"xs:int", "xs:integer", "xs:short", "xs:long", "xs:dateTime", "xs:decimal",
			"xs:double", "xs:duration", "xs:float", "xs:gDay", "xs:gMonth", "xs:gMonthDay",
			"xs:gYear", "xs:gYearMonth", "xs:hexBinary", "xs:NOTATION", "xs:QName", "xs:string",
			"xs:time", "xs:byte", "xs:nonPositiveInteger", "xs:nonNegativeInteger",
			"xs:negativeInteger", "xs:positiveInteger", "xs:unsignedLong", "xs:unsignedInt",
			"xs:unsignedShort", "xs:unsignedByte", "xs:normalizedString", "xs:token",
			"xs:language", "xs:Name", "xs:NCName", "xs:NMTOKEN", "xs:ID", "xs:IDREF",
			"xs:ENTITY", "xs:IDREFS", "xs:ENTITIES", "xs:NMTOKENS" };

	/** Indexed by XQJ item kind (XQItemType.XQITEMKIND_*); entry 0 is unused. */
	public static final String[] itemKindNames = { "", "xs:anyAtomicType", "attribute()",
			"comment()", "document-node()", "document-node(element())",
			"document-node(schema-element())", "element()", "item()", "node()",
			"processing-instruction()", "text()", "schema-element()", "schema-attribute()" };

	/**
	 * The private constructor stops the class from being instantiated; the tables are used through
	 * static access.
	 */
	private TypeNames() {
	}
}
