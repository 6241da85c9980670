/*
 * Checks the XMLStreamReader views of results: getItemAsStream for a single item and
 * ResultSequence for a whole result. events records the current event code and then every later
 * one, adding the local name after START_ELEMENT and ":" plus the text after CHARACTERS. pastEnd
 * expects next() after the final event to throw NoSuchElementException.
 */
package net.dravitix.basex.bin;

import static javax.xml.stream.XMLStreamConstants.*;
import static net.dravitix.basex.bin.ItemTest.item;
import static org.junit.Assert.*;

import java.util.NoSuchElementException;

import javax.xml.stream.XMLStreamReader;

import org.junit.Test;

public class StreamTest {

	/** Event codes from the current one on, with element names and texts. */
	static String events(XMLStreamReader r) throws Exception {
		StringBuilder b = new StringBuilder().append(r.getEventType());
		while (r.hasNext()) {
			int e = r.next();
			b.append(' ').append(e);
			if (e == START_ELEMENT)
				b.append(r.getLocalName());
			if (e == CHARACTERS)
				b.append(':').append(r.getText());
		}
		return b.toString();
	}

	static void pastEnd(XMLStreamReader r) throws Exception {
		try {
			r.next();
			fail();
		} catch (NoSuchElementException e) {
		}
	}

	@Test
	public void streamsItems() throws Exception {
		XMLStreamReader a = item("1").getItemAsStream();
		// An atomic item gives an EmptyXmlStreamReader: start document, a CHARACTERS event whose
		// text is empty (so the 1 does not appear), then end document.
		assertTrue(a instanceof EmptyXmlStreamReader);
		assertEquals(START_DOCUMENT + " " + CHARACTERS + ": " + END_DOCUMENT, events(a));
		pastEnd(a);
		assertEquals(START_DOCUMENT + " " + START_ELEMENT + "a " + CHARACTERS + ":x " + END_ELEMENT + " "
				+ END_DOCUMENT, events(item("<a>x</a>").getItemAsStream()));
	}

	@Test
	public void streamsResult() throws Exception {
		EmbeddedConnection c = new EmbeddedConnection();
		Session s = new EmbeddedFacilityMetaData(c, new DataSourceBase());
		try {
			Statement st = c.newStatement();
			st.write("(1, <a>x</a>, 'z')");
			ResultItemReader r = new ResultItemReader(s);
			r.setItemSource(c.prepareCommand(st));
			ResultSequence seq = new ResultSequence(r);
			// In one document, the sequence shows each atomic value as a CHARACTERS event with its
			// text and each element as its own start, text and end events.
			assertEquals(START_DOCUMENT + " " + CHARACTERS + ":1 " + START_ELEMENT + "a " + CHARACTERS + ":x "
					+ END_ELEMENT + " " + CHARACTERS + ":z " + END_DOCUMENT, events(seq));
			pastEnd(seq);
		} finally {
			s.close();
		}
	}
}
