/*
 * Checks that Rational compares and prints as a plain numerator/denominator pair, and that
 * JpegHeader accepts exactly the JPEG start-of-frame markers.
 */
package com.teldazo.cleanmessaginglite.exif;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ExifTest {

    @Test
    public void rationalsAreEqualByNumeratorAndDenominatorAndPrintAsAFraction() {
        assertEquals(new Rational(3, 4), new Rational(3, 4));
        // Equality compares the stored fields, not the value, so 2/4 differs from 1/2.
        assertNotEquals(new Rational(1, 2), new Rational(2, 4));
        assertNotEquals(new Rational(3, 4), new Rational(3, 5));
        assertFalse(new Rational(3, 4).equals(null));
        assertFalse(new Rational(3, 4).equals("3/4"));
        assertEquals("3/4", new Rational(3, 4).toString());
    }

    @Test
    public void sofMarkersAreC0ToCfButC4C8Cc() {
        for (int marker = 0xFFC0; marker <= 0xFFCF; marker++) {
            boolean excluded = marker == 0xFFC4 || marker == 0xFFC8 || marker == 0xFFCC;
            // The hex string, e.g. ffc4, names a failing marker.
            assertEquals(Integer.toHexString(marker), !excluded, JpegHeader.isSofMarker((short) marker));
        }
        assertFalse(JpegHeader.isSofMarker((short) 0xFFBF));
        assertFalse(JpegHeader.isSofMarker((short) 0xFFD0));
        // A matching low byte without the FF prefix is no marker, so the whole 16-bit value
        // counts.
        assertFalse(JpegHeader.isSofMarker((short) 0x00C0));
        assertTrue(JpegHeader.isSofMarker((short) 0xFFC2));
    }
}
