/*
 * Holds an immutable fraction as a separate long numerator and denominator, with field-by-field
 * equality and an "n/d" text form.
 */
package com.teldazo.cleanmessaginglite.exif;

public class Rational {
    private final long mNumerator;

    private final long mDenominator;

    /**
     * No reduction or sign handling happens, and a zero denominator is stored as given.
     */
    public Rational(long numerator, long denominator) {
        mNumerator = numerator;
        mDenominator = denominator;
    }

    public long getNumerator() {
        return mNumerator;
    }

    public long getDenominator() {
        return mDenominator;
    }

    /**
     * Compares the stored parts exactly, without reducing, so 1/2 and 2/4 are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (this == obj) {
                result = true;
            } else if (obj instanceof Rational) {
                Rational temp = (Rational) obj;
                result = mNumerator == temp.mNumerator
                        && mDenominator == temp.mDenominator;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Example: new Rational(3, 4) prints as "3/4".
        StringBuilder res = new StringBuilder();
        res.append(mNumerator);
        res.append('/');
        res.append(mDenominator);
        return res.toString();
    }

}
