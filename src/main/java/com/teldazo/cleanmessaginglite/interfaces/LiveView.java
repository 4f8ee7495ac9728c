package com.teldazo.cleanmessaginglite.interfaces;

/**
 * A view that redraws itself when a preference it shows changes.
 */
public interface LiveView {
    void refresh(String key);
}
