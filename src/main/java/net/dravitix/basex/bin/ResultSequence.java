/*
 * Joins the items of an ItemIterator into one StAX event stream by delegating to a fresh
 * ItemStreamReader for each item. The constructor loads the first item. Once the iterator returns
 * null, next gives a single END_DOCUMENT and then throws NoSuchElementException.
 */
package net.dravitix.basex.bin;

import java.util.NoSuchElementException;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.util.StreamReaderDelegate;
import javax.xml.xquery.XQException;

/**
 * The items of an iterator as one XML event stream: each item is read through an ItemStreamReader,
 * which moves this sequence on at the end of its item.
 */
public class ResultSequence extends StreamReaderDelegate {

	private final ItemIterator items;
	/**
	 * True once the iterator has returned null; from then on there is no delegate to call.
	 */
	private boolean atEnd = false;
	/**
	 * True once the closing END_DOCUMENT has been returned; hasNext and getEventType depend on it.
	 */
	private boolean ended = false;

	public ResultSequence(ItemIterator items) {
		this.items = items;
		advanceItem();
	}

	/** Moves to the reader of the next item; past the last one only END_DOCUMENT is left. */
	public void advanceItem() {
		ItemBase item = items.next();
		if (item == null) {
			atEnd = true;
			return;
		}
		try {
			setParent(new ItemStreamReader(this, ItemProxy.create(item)));
		} catch (XQException e) {
			// advanceItem declares no checked exceptions, so the XQException is rethrown unchecked
			// with vendor code XQJRS001.
			throw new XqjException(e.getMessage(), "XQJRS001", e);
		}
	}

	@Override
	public int next() throws XMLStreamException {
		if (!atEnd)
			return getParent().next();
		if (ended)
			throw new NoSuchElementException("Nothing further after END_DOCUMENT.");
		ended = true;
		return XMLStreamConstants.END_DOCUMENT;
	}

	@Override
	public boolean hasNext() {
		return !ended;
	}

	@Override
	public int getEventType() {
		if (ended)
			return XMLStreamConstants.END_DOCUMENT;
		// With an empty iterator no parent is ever set, so START_DOCUMENT is reported until next
		// returns END_DOCUMENT.
		return getParent() == null ? XMLStreamConstants.START_DOCUMENT : getParent().getEventType();
	}
}
