/*
 * An unchecked exception that adds a vendor code, which callers such as the tests read through
 * getVendorCode to tell failures apart.
 */
package net.dravitix.basex.bin;

/**
 * Unchecked XQJ error that carries a vendor code such as "XQJBX010".
 */
public class XqjException extends RuntimeException {

	private final String vendorCode;

	public XqjException(String message, String vendorCode) {
		// Delegates with a null cause.
		this(message, vendorCode, null);
	}

	public XqjException(String message, String vendorCode, Throwable cause) {
		super(message, cause);
		this.vendorCode = vendorCode;
	}

	public String getVendorCode() {
		return vendorCode;
	}
}
