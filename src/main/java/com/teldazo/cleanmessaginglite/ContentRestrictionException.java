package com.teldazo.cleanmessaginglite;

/**
 * Indicates that a message was unable to be sent because of
 * some content restriction
 */
public class ContentRestrictionException extends RuntimeException {

	/**
	 * Unchecked, so send paths can throw it without declaring it in their signatures.
	 */
	public ContentRestrictionException() {
		super();
	}

	public ContentRestrictionException(String message) {
		super(message);
	}

}
