/*
 * Unchecked exception signalling content refused for its size, a narrower
 * ContentRestrictionException.
 */
package com.teldazo.cleanmessaginglite;

public final class ExceedMessageSizeException extends ContentRestrictionException {

    public ExceedMessageSizeException() {
        super();
    }

    public  ExceedMessageSizeException(String message) {
        super(message);
    }

}
