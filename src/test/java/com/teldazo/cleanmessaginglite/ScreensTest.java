/*
 * Drives the app's screens under Robolectric. Each home row opens a list fragment whose stored
 * entries appear as cards, and phone-book contacts override the stored names on those cards.
 * CallActivity returns a number picked from the call log. The cards helper reduces each card to a
 * "name|number|n" string for comparison.
 */
package com.teldazo.cleanmessaginglite;

import android.app.Activity;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.ListView;

import com.teldazo.cleanmessaginglite.data.RealmController;
import com.teldazo.cleanmessaginglite.ui.MainActivity;
import com.teldazo.cleanmessaginglite.ui.WhiteSpamList.CallActivity;
import com.teldazo.cleanmessaginglite.ui.WhiteSpamList.ListFragment;
import com.teldazo.cleanmessaginglite.ui.WhiteSpamList.SpamList;
import com.teldazo.cleanmessaginglite.ui.WhiteSpamList.WhiteList;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends PhoneTestBase {

    @Test
    public void eachHomeRowOpensItsScreenWithTheStoredEntriesAsCards() {
        // Spam entry 11 and white entry 12 are stored before the app starts.
        put(11, "b", "Spammer", "+15550001111");
        put(12, "c", "Alice", "+15550002222");
        MainActivity activity = startApp();

        // Row 0 is the White List and shows only the "c" entry. Its card's third field is 0, while
        // the spam cards below carry the entry's id, 11.
        assertTrue(open(activity, 0) instanceof WhiteList);
        assertEquals(Collections.singletonList("Alice|+15550002222|0"), cards(screen(activity)));
        // Going back and idling returns to the home list before the next row is opened.
        activity.onBackPressed();
        idle();
        assertTrue(open(activity, 1) instanceof SpamList);
        assertEquals(Collections.singletonList("Spammer|+15550001111|11"), cards(screen(activity)));
        activity.onBackPressed();
        idle();
        // Row 2 opens ListFragment, which also lists the "b" entry.
        assertTrue(open(activity, 2) instanceof ListFragment);
        assertEquals(Collections.singletonList("Spammer|+15550001111|11"), cards(screen(activity)));
        plus(screen(activity), R.id.fab);
        // The title field of the ListFragment add dialog is hinted "Number".
        assertEquals("Number", ((EditText) dialog().findViewById(R.id.title)).getHint().toString());
    }

    @Test
    public void anEntryOfThePhoneBookShowsTheContactsName() {
        long carol = Phone.addContact("Carol Contact", "+1 555-000-4444");
        put(21, "b", "carol", "+15550004444");
        // White entry 22 points at Carol's contact id but stores another number and the name
        // "dave".
        RealmController.with(app).InsertRealm(22, 0, "+15550005555", carol, "c", "dave", null);
        MainActivity activity = startApp();

        // The white card shows the contact's name and formatted number from the phone book, not
        // the stored "dave" and "+15550005555".
        assertEquals(Collections.singletonList("Carol Contact|+1 555-000-4444|0"), cards(open(activity, 0)));
        activity.onBackPressed();
        idle();
        // The spam entry has no contact id, yet it matches Carol by number and shows her name,
        // keeping its id 21 as the third field.
        assertEquals(Collections.singletonList("Carol Contact|+1 555-000-4444|21"), cards(open(activity, 1)));
    }

    @Test
    public void callActivityListsTheCallLogAndReturnsTheTappedNumber() {
        Phone.addCall("+15550006666", CallLog.Calls.INCOMING_TYPE, 1000);
        Phone.addCall("+15550007777", CallLog.Calls.OUTGOING_TYPE, 2000);
        // This repeats the first number, so the three calls give only two rows.
        Phone.addCall("+15550006666", CallLog.Calls.MISSED_TYPE, 3000);
        CallActivity calls = Robolectric.buildActivity(CallActivity.class).setup().get();
        ListView list = calls.getListView();

        assertEquals(Arrays.asList("+15550006666", "+15550007777"),
                Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        assertEquals(2, list.getCount());
        // Tapping row 1 sets RESULT_OK with that row's number under RESULT_NUMBER and finishes the
        // activity.
        list.performItemClick(null, 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(calls).getResultCode());
        Intent result = shadowOf(calls).getResultIntent();
        assertEquals("+15550007777", result.getStringExtra(CallActivity.RESULT_NUMBER));
        assertTrue(calls.isFinishing());
    }
}
