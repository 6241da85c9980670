package net.dravitix.basex.bin;

import java.io.StringWriter;

/**
 * A writer that collects what is written as a string.
 */
public class StringItemWriter extends StringWriter {
}
