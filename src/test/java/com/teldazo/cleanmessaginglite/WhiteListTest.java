/*
 * Drives the White List screen and ListFragment through adding entries by hand and from the call
 * log, then editing a card, moving it to the spam list and removing it. It also covers the checks
 * that refuse an entry and the reload on broadcast. Stored rows are read by type, "c" for white
 * and "b" for spam, and the home list's counts are checked after going back.
 */
package com.teldazo.cleanmessaginglite;

import android.provider.CallLog;
import android.support.v4.app.Fragment;

import com.teldazo.cleanmessaginglite.data.DataSMS;
import com.teldazo.cleanmessaginglite.data.RealmController;
import com.teldazo.cleanmessaginglite.ui.MainActivity;
import com.teldazo.cleanmessaginglite.ui.WhiteSpamList.ListAdapterW;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WhiteListTest extends PhoneTestBase {
    /**
     * whiteList() sets this for the toasts, the back navigation and the started-activity checks.
     */
    private MainActivity activity;

    private Fragment whiteList() {
        activity = startApp();
        return open(activity, 0);
    }

    private void add(Fragment screen, String name, String number) {
        // The white list's add dialog takes the hand-entry path on its negative button, where the
        // spam list uses positive.
        addByHand(screen, name, number, NEGATIVE);
    }

    private void tap(Fragment screen, int position) {
        ((ListAdapterW.CardViewHolder) card(screen, position)).card.performClick();
        // Idling lets the dialog the click opens appear before the test reads it.
        idle();
    }

    @Test
    public void addByHandAndFromTheCallLog() {
        put(30, "b", "Loans", "+15557770000");
        put(40, "a", null, "+15557771111");
        Phone.addCall("+15557772222", CallLog.Calls.OUTGOING_TYPE, 1000);
        Fragment screen = whiteList();
        // Opening the screen shows the usage hint.
        assertTrue(shows(activity, "Press item for edit, long press to remove item"));

        add(screen, "Mom", "+15557773333");
        add(screen, "", "+15557774444");
        assertTrue(shows(activity, "Entry not saved, missing Field"));
        add(screen, "mom", "+15557774444");
        assertTrue(shows(activity, "Exist Name : mom"));
        // A number already on the spam list is refused.
        add(screen, "Bank", "+15557770000");
        assertTrue(shows(activity, "Exist SpamList Contact : +15557770000"));
        // Dad reuses the number of caught entry 40, so row 40 turns white in place instead of a
        // new row being added.
        add(screen, "Dad", "+15557771111");
        plus(screen, R.id.fabHome);
        // On this screen NEUTRAL picks from the call log.
        press(NEUTRAL);
        pickCall(activity, 0);

        List<DataSMS> white = rows("c");
        assertEquals(3, white.size());
        // The rows come back with 40 first, then Mom, then the call-log number.
        assertEquals(40, white.get(0).getId());
        assertEquals("Dad", white.get(0).getName());
        assertEquals("Mom", white.get(1).getName());
        assertEquals("+15557772222", white.get(2).getNumber());
        back(activity);
        assertEquals("White List (3)", homeRows(activity).getItemAtPosition(0));
    }

    @Test
    public void theReceiver3BroadcastReloadsTheList() {
        Fragment screen = whiteList();
        // Cycles the activity through pause and resume, then stores an entry after the list has
        // already loaded.
        started.get(0).pause().resume();
        put(45, "c", "Late", "+15557775555");

        // One broadcast gives exactly one reload, and that reload brings in the late entry.
        assertEquals(1, reloadsOn(activity, screen, "Receiver3"));
        assertEquals(1, cards(screen).size());
    }

    @Test
    public void editingACardSavesOrRefusesSpamMovesItAndLongPressRemovesIt() {
        RealmController.with(app).InsertThread(9, "+15558881111");
        long mom = Phone.addContact("Mom", "+15558880000");
        // Mom's entry is tied to her contact and to thread 3, while thread 9 exists for Dad's
        // number.
        RealmController.with(app).InsertRealm(50, 3, "+15558880000", mom, "c", "Mom", null);
        put(51, "c", "Dad", "+15558881111");
        put(52, "c", "Uncle", "+15558882222");
        Fragment screen = whiteList();

        tap(screen, 0);
        // On this dialog the number field is R.id.author. Changing it rewrites the stripped number
        // but keeps thread 3 and the contact id.
        type(dialog(), R.id.author, "+15558889999");
        press(POSITIVE);
        assertEquals("+15558889999", entry(50).getNumber());
        assertEquals("15558889999", entry(50).getRenumber());
        assertEquals(3, entry(50).getThreadid());
        assertEquals(mom, entry(50).getContactid());
        tap(screen, 0);
        // "DAD" with Dad's number is refused, and Mom keeps her name.
        type(dialog(), R.id.title, "DAD");
        type(dialog(), R.id.author, "+15558881111");
        press(POSITIVE);
        assertTrue(shows(activity, "Exist Name or Number"));
        assertEquals("Mom", entry(50).getName());

        tap(screen, 1);
        // NEUTRAL on Dad's card moves him to spam, and his number links him to thread 9.
        press(NEUTRAL);
        assertEquals("b", entry(51).getType());
        assertEquals(9, entry(51).getThreadid());
        assertEquals("15558881111", entry(51).getRenumber());
        // Card 0 is still Mom, and the long press removes her without leaving a dialog showing.
        longPress(((ListAdapterW.CardViewHolder) card(screen, 0)).card);
        assertFalse(dialog().isShowing());
        assertTrue(shows(activity, "Mom is removed from Whitelist"));
        assertEquals(1, rows("c").size());
        // the card that showed Mom's contact now shows Uncle, who has none
        shadowOf(activity).clearNextStartedActivities();
        ((ListAdapterW.CardViewHolder) card(screen, 0)).mAvatarView.performClick();
        // The earlier started activities were cleared, so this shows that tapping Uncle's avatar
        // starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        back(activity);
        assertEquals("White List (1)", homeRows(activity).getItemAtPosition(0));
        assertEquals("Spam List (1)", homeRows(activity).getItemAtPosition(1));
    }

    @Test
    public void listFragmentShowsTheSpamEntriesAndAddsNewOnes() {
        put(80, "b", "Loans", "+15559990000");
        long ivy = Phone.addContact("Ivy", "+15559991111");
        long joy = Phone.addContact("Joy", "+15559993333");
        activity = startApp();
        // Row 2 lists the one spam entry.
        Fragment screen = open(activity, 2);
        assertEquals(1, cards(screen).size());

        plus(screen, R.id.fab);
        press(POSITIVE);
        // An empty dialog is refused with a toast naming the missing title.
        assertEquals("Entry not saved, missing title", ShadowToast.getTextOfLatestToast());
        plus(screen, R.id.fab);
        // In this dialog R.id.title takes the number and R.id.author the name.
        type(dialog(), R.id.title, "+15559992222");
        type(dialog(), R.id.author, "Jack");
        press(POSITIVE);
        plus(screen, R.id.fab);
        // NEUTRAL picks a contact, which is stored with its name and number.
        press(NEUTRAL);
        pickContact(activity, ivy);
        plus(screen, R.id.fab);
        press(NEUTRAL);
        pickContact(activity, joy);

        // Entries added here are stored as white ("c"), in the order they were added.
        List<DataSMS> added = rows("c");
        assertEquals(3, added.size());
        assertEquals("Jack", added.get(0).getName());
        assertEquals("+15559992222", added.get(0).getNumber());
        assertEquals("Ivy", added.get(1).getName());
        assertEquals("+15559991111", added.get(1).getNumber());
        assertEquals("Joy", added.get(2).getName());
    }
}
