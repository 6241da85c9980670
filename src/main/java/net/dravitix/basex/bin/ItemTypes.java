/*
 * Static shortcuts that build XQJ item types through ItemTypeImpl.create, either from a base type
 * alone or as a fixed kind with the untyped base.
 */
package net.dravitix.basex.bin;

import javax.xml.xquery.XQItemType;

/**
 * The item types given to items as they are read.
 */
public final class ItemTypes {

	private ItemTypes() {
	}

	public static XQItemType atomicType(int baseType) {
		return ItemTypeImpl.create(baseType);
	}

	/** The atomic type of an XQJ base type code. */
	public static XQItemType forCode(int baseType) {
		// Gives the same result as atomicType; the code is passed through unchanged.
		return atomicType(baseType);
	}

	public static XQItemType comment() {
		return ItemTypeImpl.create(XQItemType.XQBASETYPE_UNTYPED, XQItemType.XQITEMKIND_COMMENT);
	}

	/** XQJ has no namespace kind: node(). */
	public static XQItemType namespace() {
		return ItemTypeImpl.create(XQItemType.XQBASETYPE_UNTYPED, XQItemType.XQITEMKIND_NODE);
	}

	/** item(). */
	public static XQItemType untyped() {
		return ItemTypeImpl.create(XQItemType.XQBASETYPE_UNTYPED, XQItemType.XQITEMKIND_ITEM);
	}
}
