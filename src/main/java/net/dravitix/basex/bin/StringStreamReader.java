/*
 * Answers StAX text queries from a fixed string. Each getter first calls the EmptyXmlStreamReader
 * version, discards its result, and then answers from the string.
 */
package net.dravitix.basex.bin;

/**
 * An atomic value's text as START_DOCUMENT, CHARACTERS and END_DOCUMENT.
 */
public class StringStreamReader extends EmptyXmlStreamReader {

	private final String text;

	public StringStreamReader(String text) {
		this.text = text;
	}

	@Override
	public String getText() {
		super.getText();
		return text;
	}

	@Override
	public char[] getTextCharacters() {
		super.getTextCharacters();
		return text.toCharArray();
	}

	@Override
	public int getTextCharacters(int sourceStart, char[] target, int targetStart, int length) {
		super.getTextCharacters(sourceStart, target, targetStart, length);
		// For text "hello", sourceStart 3 and length 10, count is 2 and "lo" is copied.
		int count = Math.max(0, Math.min(length, text.length() - sourceStart));
		text.getChars(sourceStart, sourceStart + count, target, targetStart);
		return count;
	}

	@Override
	public int getTextLength() {
		super.getTextLength();
		return text.length();
	}
}
