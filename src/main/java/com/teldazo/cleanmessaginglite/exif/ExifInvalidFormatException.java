/*
 * Checked exception that carries a caller-supplied message and nothing else.
 */
package com.teldazo.cleanmessaginglite.exif;

public class ExifInvalidFormatException extends Exception {
    public ExifInvalidFormatException (String message) {
        super(message);
    }
}
