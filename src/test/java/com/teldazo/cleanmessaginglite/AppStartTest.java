package com.teldazo.cleanmessaginglite;

import android.widget.ListView;

import com.teldazo.cleanmessaginglite.ui.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends PhoneTestBase {

    @Test
    public void launcherShowsTheCountsOfBothLists() {
        put(1, "b", "Spammer", "+15550001111");
        put(2, "c", "Alice", "+15550002222");
        put(3, "c", "Bob", "+15550003333");

        assertTrue(app instanceof QKSMSApp);
        ListView rows = homeRows(startApp());

        assertEquals("White List (2)", rows.getItemAtPosition(0));
        assertEquals("Spam List (1)", rows.getItemAtPosition(1));
    }
}
