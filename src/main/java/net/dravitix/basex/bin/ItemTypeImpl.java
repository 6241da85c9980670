/*
 * Describes an XQuery item type as plain mutable fields: item kind, base type, occurrence, node
 * and type names, schema URI, nillability and PI name. Instances come from the package-level
 * create methods and are filled in by the setters. Getters enforce which kinds may expose each
 * property and throw XQException for others; getTypeName derives a QName from the base-type name
 * table when no explicit type name was set. equals compares fields in kind-dependent steps, and
 * hashCode uses only the item kind.
 */
package net.dravitix.basex.bin;

import java.net.URI;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;

/**
 * An XQJ compliant implementation of the {@link XQItemType XQItemType} interface.
 */
public class ItemTypeImpl implements XQItemType {

	private int baseType;
	private int itemKind;
	/**
	 * Defaults to exactly one; toString adds +, * or ? for the other occurrence constants.
	 */
	private int occurrence = XQItemType.OCC_EXACTLY_ONE;
	private String piName = null;
	private QName typeName = null;
	private QName nodeName = null;
	private URI schemaUri = null;
	private boolean nillable = false;

	private ItemTypeImpl(int baseType, int itemKind) {
		this.baseType = baseType;
		this.itemKind = itemKind;
	}

	private ItemTypeImpl(int baseType) {
		this(baseType, XQITEMKIND_ATOMIC);
	}

	/* package */
	static ItemTypeImpl create(int baseType, int itemKind) {
		return new ItemTypeImpl(baseType, itemKind);
	}

	/* package */
	static ItemTypeImpl create(int baseType) {
		return new ItemTypeImpl(baseType);
	}
    
	public void setOccurrence(int occurrence) {
		this.occurrence = occurrence;
	}

	public int getBaseType() throws XQException {
		// Atomic, attribute and the element-like kinds return the stored base type; all other
		// kinds, such as text or comment, throw.
		switch (getItemKind()) {
		case XQItemType.XQITEMKIND_ATOMIC:
			return baseType;
		case XQITEMKIND_DOCUMENT_ELEMENT:
			return baseType;
		case XQITEMKIND_ELEMENT:
			return baseType;
		case XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT:
			return baseType;
		case XQITEMKIND_ATTRIBUTE:
			return baseType;
		case XQITEMKIND_SCHEMA_ELEMENT:
			return baseType;
		case XQItemType.XQITEMKIND_SCHEMA_ATTRIBUTE:
			return baseType;
		default:
			throw new XQException("XQItemType does not have a base type.");
		}
	}

	public int getItemKind() {
		return itemKind;
	}

	public int getItemOccurrence() {
		return occurrence;
	}

	public QName getNodeName() throws XQException {
		switch (getItemKind()) {
		case XQITEMKIND_DOCUMENT_ELEMENT:
		case XQITEMKIND_ELEMENT:
		case XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT:
		case XQITEMKIND_ATTRIBUTE:
		case XQItemType.XQITEMKIND_SCHEMA_ATTRIBUTE:
		case XQITEMKIND_SCHEMA_ELEMENT:
			return nodeName;
		default:
			throw new XQException("XQItemType (" + TypeNames.itemKindNames[getItemKind()] + ") is not compatible with node().");
		}
	}

	public void setNodeName(QName nodeName){
		this.nodeName = nodeName;
	}
	
	public URI getSchemaURI() {
		return schemaUri;
	}
	
	public void setSchemaUri(URI schemaUri){
		this.schemaUri = schemaUri;
	}

	public QName getTypeName() throws XQException {
		switch (getItemKind()) {
		case XQITEMKIND_ATOMIC:
		case XQITEMKIND_DOCUMENT_ELEMENT:
		case XQITEMKIND_ELEMENT:
		case XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT:
		case XQITEMKIND_ATTRIBUTE:
		case XQITEMKIND_SCHEMA_ELEMENT:
		case XQItemType.XQITEMKIND_SCHEMA_ATTRIBUTE:
			if(typeName!=null) return typeName;
			
			// The table name must contain a colon; a name like xs:int yields the schema namespace,
			// local part int and prefix xs.
			String qns = TypeNames.baseTypeNames[getBaseType()];
			int pos = qns.indexOf(":");
			return new QName("http://www.w3.org/2001/XMLSchema", qns.substring(pos+1, qns.length()),qns.substring(0, pos));
			
		default:
			throw new XQException("Can not call getTypeName() with the current XQItemType kind.");
		}
	}

	public void setTypeName(QName typeName){
		this.typeName = typeName;
	}
	
	public boolean isAnonymousType()  {
		// True only for schema-element kinds whose base type is anySimpleType.
		return itemKind==XQITEMKIND_SCHEMA_ELEMENT&&baseType==XQBASETYPE_ANYSIMPLETYPE;
	}

	public boolean isElementNillable()  {
		return nillable;
	}

	public void setNillable(boolean nillable){
		this.nillable = nillable;
	}

	public String getPIName() throws XQException {
		if (getItemKind() != XQITEMKIND_PI) 
			throw new XQException("XQItemType is not a processing instruction.");
		return piName;	
	}

	public void setPiName(String piName){
		this.piName = piName;
	}
	
	public XQItemType getItemType()  {return this;}

	public String toString() {
		StringBuffer result = new StringBuffer();
		if (itemKind==XQITEMKIND_ATOMIC) {
			try {
				// Atomic types print as prefix:local; with OCC_ZERO_OR_MORE an xs:int type would
				// print as xs:int*.
				result.append(getTypeName().getPrefix()+":"+getTypeName().getLocalPart());
			} catch (XQException e) {
				throw new RuntimeException("bizarre XQException occured.", e);
			}
		} else {
			result.append(TypeNames.itemKindNames[itemKind]);
		}
		switch (getItemOccurrence()) {
		case OCC_EXACTLY_ONE:
			break;
		case OCC_ONE_OR_MORE:
			result.append('+');
			break;
		case OCC_ZERO_OR_MORE:
			result.append('*');
			break;
		case OCC_ZERO_OR_ONE:
			result.append('?');
			break;
		default:
			break;
		}
		return result.toString();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof XQItemType))
			return false;
		
		XQItemType other = (XQItemType)obj;
		
		try {
			if (getItemKind()!=other.getItemKind()) {
				System.out.println("Different Item Kinds");
				return false;
			}
			
			int kind = getItemKind();
			
			if (kind==XQITEMKIND_ATTRIBUTE||kind==XQITEMKIND_DOCUMENT_ELEMENT||
				kind==XQITEMKIND_ELEMENT||kind==XQITEMKIND_SCHEMA_ELEMENT||
				kind==XQITEMKIND_SCHEMA_ATTRIBUTE||
				kind==XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT||kind==XQITEMKIND_ATOMIC) {
				// Base types are compared only for kinds where getBaseType does not throw.
				if(getBaseType()!=other.getBaseType()){
					System.out.println("Different Item BaseTypes (" + kind + ")");
					return false;
				}
			}
			
			if (kind==XQITEMKIND_ATTRIBUTE||kind==XQITEMKIND_DOCUMENT_ELEMENT||
					kind==XQITEMKIND_ELEMENT||kind==XQITEMKIND_SCHEMA_ELEMENT||
					kind==XQITEMKIND_SCHEMA_ATTRIBUTE||kind==XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT) {
				// Node names are checked only when this side has one, so a null node name here
				// matches any name on the other side.
				if(getNodeName()!=null&&!getNodeName().equals(other.getNodeName())){
					System.out.println("Different Node Names");
					return false;
				}			
			}
			
			// Two null schema URIs match; otherwise both must be present and equal.
			if(!(getSchemaURI()==null&&other.getSchemaURI()==null)){
				if(getSchemaURI()==null||!getSchemaURI().equals(other.getSchemaURI())){
				if(other.getSchemaURI()==null||!other.getSchemaURI().equals(getSchemaURI())){
					System.out.println("Different Schema URI (" + other.getSchemaURI() + ") (" + getSchemaURI() + ")");
					return false;
				}}
			}
			
			if (kind==XQITEMKIND_ATOMIC||kind==XQITEMKIND_ATTRIBUTE
					||kind==XQITEMKIND_ELEMENT||kind==XQITEMKIND_SCHEMA_ELEMENT
					||kind==XQITEMKIND_DOCUMENT_ELEMENT
					||kind==XQItemType.XQITEMKIND_SCHEMA_ATTRIBUTE
					||kind==XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT) {
				// Compares derived names too, so two atomic types without explicit names agree
				// when their base types map to the same name.
				if (!getTypeName().equals(other.getTypeName())) {
					System.out.println("Different Type Names");
					return false;
				}
			}
			
			if (isAnonymousType()!=other.isAnonymousType()) {
				System.out.println("Different Anonymous Types");
				return false;
			}
			
			if (isElementNillable()!=other.isElementNillable()) {
				System.out.println("Different Element Nillables");
				return false;
			}
			
			if (kind==XQITEMKIND_PI&&!java.util.Objects.equals(getPIName(), other.getPIName())) {
				System.out.println("Different Processing Instruction Names");
				return false;
			}
			
			return true;
		} catch (XQException e) {
			// XQException is wrapped unchecked because equals cannot declare it.
			throw new RuntimeException("XQException occurred, "+e.getMessage());
		}
	}

	/** Equal types share their item kind, so the kind serves as the hash. */
	public int hashCode() {
		// Consistent with equals, since equals returns false for any difference in item kind.
		return itemKind;
	}
}
