/*
 * ContentRestrictionException subtype for unsupported content, with only the implicit no-argument
 * constructor.
 */
package com.teldazo.cleanmessaginglite;

public final class UnsupportContentTypeException extends ContentRestrictionException {
}
