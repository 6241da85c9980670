/*
 * Supplies a StAX Location for use when no position is known.
 */
package net.dravitix.basex.bin;

import javax.xml.stream.Location;

/**
 * Stream locations.
 */
public final class Locations {

	private Locations() {
	}

	/** A location with unknown line, column and offset. */
	public static Location create() {
		// Each call returns a new instance; -1 and null are the StAX values for an unavailable
		// number or id.
		return new Location() {
			public int getLineNumber() {
				return -1;
			}

			public int getColumnNumber() {
				return -1;
			}

			public int getCharacterOffset() {
				return -1;
			}

			public String getPublicId() {
				return null;
			}

			public String getSystemId() {
				return null;
			}
		};
	}
}
