/*
 * Immutable pair of an item type and an occurrence indicator, validated on creation and rendered
 * as XQuery sequence-type text. Empty sequence types compare equal and hash alike whatever their
 * item type.
 */
package net.dravitix.basex.bin;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequenceType;

/**
 * An XQJ compliant implementation of the {@link XQSequenceType
 * XQSequenceType} interface.
 * 
 */
public final class SequenceTypeImpl implements XQSequenceType {

	private final XQItemType itemType;
	private final int occurrence;

	private SequenceTypeImpl(XQItemType type, int occur) {
		itemType = type;
		occurrence = occur;
	}

	public static XQSequenceType create(XQItemType t, int occ) throws XQException {
		// Rejects a null item type and any occurrence outside the five XQSequenceType constants,
		// so the default branch of toString should not be reached through create.
		if(t==null)throw new XQException("Can not create XQSequenceType with a null XQItemType value");
		if(!(occ==XQSequenceType.OCC_EMPTY||occ==XQSequenceType.OCC_EXACTLY_ONE||
				occ==XQSequenceType.OCC_ONE_OR_MORE||occ==XQSequenceType.OCC_ZERO_OR_MORE||occ==XQSequenceType.OCC_ZERO_OR_ONE))
		throw new XQException("Can not create XQSequenceType with invalid itemOccurrence.");
		return new SequenceTypeImpl(t, occ);
	}

	public XQItemType getItemType() {
		return itemType;
	}

	public int getItemOccurrence() {
		return occurrence;
	}

	public String toString() {
		switch (getItemOccurrence()) {
		case OCC_EMPTY:
			return "empty-sequence()";
		case OCC_EXACTLY_ONE:
			return itemType.toString();
		case OCC_ZERO_OR_ONE:
			return itemType.toString()+"?";
		case OCC_ZERO_OR_MORE:
			return itemType.toString()+"*";
		case OCC_ONE_OR_MORE:
			return itemType.toString()+"+";
		default:
			return "()";
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof XQSequenceType)) 
			return false;
		
		XQSequenceType other = (XQSequenceType)obj;
		
		if (other.getItemOccurrence()==getItemOccurrence()) {
			// Empty sequence types are equal regardless of item type; others also need equal item
			// types.
			if (getItemOccurrence()!=OCC_EMPTY)
				return getItemType().equals(other.getItemType());
			
			return true;
		} else {
			return false;
		}
	}

	public int hashCode() {
		if (getItemOccurrence()==OCC_EMPTY) {
			// Fixed hash for empty types, matching equals, which ignores their item type.
			return 1;
		} else {
			return (getItemOccurrence() * 31) + getItemType().hashCode();
		}
	}
}
