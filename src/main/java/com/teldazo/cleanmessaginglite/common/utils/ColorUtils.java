package com.teldazo.cleanmessaginglite.common.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Moves each channel a fifth of the way to white.
     */
    public static int lighten(int color) {
        return Color.argb(Color.alpha(color), lightenChannel(Color.red(color)), lightenChannel(Color.green(color)), lightenChannel(Color.blue(color)));
    }

    private static int lightenChannel(int channel) {
        return channel + (255 - channel) / 5;
    }
}
