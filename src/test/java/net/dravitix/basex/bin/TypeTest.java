/*
 * Checks the XQItemType and XQSequenceType implementations: string forms, type names, base types,
 * equality, and refusal of questions that do not apply to a kind. Types are obtained both from
 * items read through ItemTest.item and from the ItemTypeImpl, ItemTypes and SequenceTypeImpl
 * factories, and the two are expected to compare equal when they describe the same type. refused
 * accepts any XQException, so error codes are not checked here.
 */
package net.dravitix.basex.bin;

import static javax.xml.xquery.XQItemType.*;
import static net.dravitix.basex.bin.ItemTest.item;
import static org.junit.Assert.*;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;

import org.junit.Test;

public class TypeTest {

	static void refused(ItemTest.Call c) throws Exception {
		try {
			c.run();
			fail();
		} catch (XQException e) {
		}
	}

	@Test
	public void describesTypes() throws Exception {
		XQItemType t = item("xs:int(3)").getItemType();
		assertEquals("xs:int", t.toString());
		assertEquals(new QName("http://www.w3.org/2001/XMLSchema", "int"), t.getTypeName());
		assertEquals(XQBASETYPE_INT, t.getBaseType());
		assertEquals(ItemTypeImpl.create(XQBASETYPE_INT), t);
		XQItemType e = item("<a/>").getItemType();
		assertEquals("element()", e.toString());
		// An element() type with no name gives null for getNodeName.
		assertNull(e.getNodeName());
		assertEquals("xs:int*", SequenceTypeImpl.create(t, OCC_ZERO_OR_MORE).toString());
		// Sequence types compare by content, so two separately built xs:int+ types are equal.
		assertEquals(SequenceTypeImpl.create(t, OCC_ONE_OR_MORE),
				SequenceTypeImpl.create(ItemTypeImpl.create(XQBASETYPE_INT), OCC_ONE_OR_MORE));
	}

	@Test
	public void comparesTypes() throws Exception {
		// xs:integer and xs:int are distinct base types and are not equal.
		assertNotEquals(ItemTypeImpl.create(XQBASETYPE_INTEGER), ItemTypeImpl.create(XQBASETYPE_INT));
		assertNotEquals(ItemTypes.comment(), ItemTypes.namespace());
		ItemTypeImpl element = ItemTypeImpl.create(XQBASETYPE_UNTYPED, XQITEMKIND_ELEMENT);
		element.setNodeName(new QName("a"));
		// Setting a node name makes an element type differ from an unnamed one.
		assertNotEquals(element, ItemTypeImpl.create(XQBASETYPE_UNTYPED, XQITEMKIND_ELEMENT));
		assertEquals(item("<?p d?>").getItemType(), ItemTypeImpl.create(XQBASETYPE_UNTYPED, XQITEMKIND_PI));
		ItemTypeImpl one = ItemTypeImpl.create(XQBASETYPE_INT);
		one.setOccurrence(OCC_ZERO_OR_ONE);
		// An occurrence set on an item type shows in its string form as the suffix "?".
		assertEquals("xs:int?", one.toString());
		// empty sequences are equal whatever their item types
		assertEquals("empty-sequence()", SequenceTypeImpl.create(one, OCC_EMPTY).toString());
		assertEquals(SequenceTypeImpl.create(one, OCC_EMPTY), SequenceTypeImpl.create(element, OCC_EMPTY));
		// Apart from the empty case, the occurrence takes part in equality.
		assertNotEquals(SequenceTypeImpl.create(one, OCC_ZERO_OR_ONE), SequenceTypeImpl.create(one, OCC_EXACTLY_ONE));
	}

	@Test
	public void refusesBadTypes() throws Exception {
		// Refused cases: a null item type, occurrence 0 (none of the XQJ OCC_ constants), a base
		// type or type name for a comment, and a node name or PI name for an atomic type.
		refused(() -> SequenceTypeImpl.create(null, OCC_EXACTLY_ONE));
		refused(() -> SequenceTypeImpl.create(ItemTypeImpl.create(XQBASETYPE_INT), 0));
		refused(() -> ItemTypes.comment().getBaseType());
		refused(() -> ItemTypes.comment().getTypeName());
		refused(() -> ItemTypeImpl.create(XQBASETYPE_INT).getNodeName());
		refused(() -> ItemTypeImpl.create(XQBASETYPE_INT).getPIName());
	}
}
