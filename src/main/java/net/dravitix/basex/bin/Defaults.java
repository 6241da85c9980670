/*
 * The tracer field is public, static and non-final, so replacing it affects every later reader of
 * it.
 */
package net.dravitix.basex.bin;

/**
 * Defaults taken by new item proxies and sessions.
 */
public final class Defaults {

	/** Logs nothing until replaced. */
	public static Tracer tracer = new Tracer(null, 0);

	private Defaults() {
	}
}
