package com.mitanex.sdk;

/**
 * Raised when a variant cannot be converted or is not an array
 */
public class VariantTypeException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Exception with a message
	 */
	public VariantTypeException(String aMessage) {
		super(aMessage);
	}
}
