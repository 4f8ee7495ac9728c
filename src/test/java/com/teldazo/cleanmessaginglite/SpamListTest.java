/*
 * Drives the Spam List screen through adding entries by hand, from the phone book and from the
 * call log, then editing a card, moving it to the white list and removing it. It also checks that
 * a broadcast reloads the list. Results are read from the stored rows by type, "b" for spam and
 * "c" for white, and from the home list's counts after going back.
 */
package com.teldazo.cleanmessaginglite;

import android.provider.CallLog;
import android.support.v4.app.Fragment;

import com.teldazo.cleanmessaginglite.data.DataSMS;
import com.teldazo.cleanmessaginglite.data.RealmController;
import com.teldazo.cleanmessaginglite.ui.MainActivity;
import com.teldazo.cleanmessaginglite.ui.WhiteSpamList.ListAdapterS;

import org.junit.Test;

import java.util.List;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SpamListTest extends PhoneTestBase {
    /**
     * spamList() sets this, so shows() and back() reach the activity that hosts the screen.
     */
    private MainActivity activity;

    private Fragment spamList() {
        activity = startApp();
        return open(activity, 1);
    }

    private void add(Fragment screen, String name, String number) {
        // On this screen the add dialog's positive button takes the hand-entry path.
        addByHand(screen, name, number, POSITIVE);
    }

    private ListAdapterS.CardViewHolder cardAt(Fragment screen, int position) {
        return (ListAdapterS.CardViewHolder) card(screen, position);
    }

    @Test
    public void addByHandSavesASpamEntryOrSaysWhyNot() {
        // Sets up thread 7 for the number added first, white entry 30 and entry 40, which is only
        // caught (type "a").
        RealmController.with(app).InsertThread(7, "+15552223333");
        put(30, "c", "Friend", "+15552224444");
        put(40, "a", null, "+15552225555");
        Fragment screen = spamList();

        // The spaced number still finds thread 7, so the new row takes that thread id.
        add(screen, "Loans", "+1 555 222 3333");
        List<DataSMS> spam = rows("b");
        assertEquals(1, spam.size());
        assertEquals("Loans", spam.get(0).getName());
        assertEquals(7, spam.get(0).getThreadid());

        add(screen, "", "+15552226666");
        assertTrue(shows(activity, "Entry not saved, missing Field"));
        // Names are compared ignoring case, so "FRIEND" clashes with "Friend".
        add(screen, "FRIEND", "+15552226666");
        assertTrue(shows(activity, "Exist Name : FRIEND"));
        add(screen, "Other", "+15552224444");
        assertTrue(shows(activity, "Exist WhiteList Contact : +15552224444"));
        // "5552223333" clashes with the stored "+15552223333" even without the leading 1.
        add(screen, "Again", "5552223333");
        assertTrue(shows(activity, "Exist SpamList Contact : 5552223333"));
        assertEquals(1, rows("b").size());

        // A number that is only caught ("a") becomes a spam entry in place: row 40 keeps its id
        // and takes the new name, raising the count to 2.
        add(screen, "Caught", "+15552225555");
        assertEquals("b", entry(40).getType());
        assertEquals("Caught", entry(40).getName());
        assertEquals(2, rows("b").size());
        back(activity);
        // The home row shows the spam count in brackets.
        assertEquals("Spam List (2)", homeRows(activity).getItemAtPosition(1));
    }

    @Test
    public void addFromThePhoneBookAndFromTheCallLog() {
        long erin = Phone.addContact("Erin", "+15553330000");
        Phone.addCall("+15553331111", CallLog.Calls.INCOMING_TYPE, 1000);
        Fragment screen = spamList();

        plus(screen, R.id.fabHome);
        // On this screen NEUTRAL picks from the phone book and NEGATIVE from the call log.
        press(NEUTRAL);
        pickContact(activity, erin);
        plus(screen, R.id.fabHome);
        press(NEGATIVE);
        pickCall(activity, 0);

        List<DataSMS> spam = rows("b");
        assertEquals(2, spam.size());
        // The contact's row keeps the contact's name, id and number. The call's row has no name
        // and falls back to the stripped digits.
        assertEquals("Erin", spam.get(0).getName());
        assertEquals(erin, spam.get(0).getContactid());
        assertEquals("+15553330000", spam.get(0).getNumber());
        assertEquals("+15553331111", spam.get(1).getNumber());
        assertEquals("15553331111", spam.get(1).getName());
    }

    @Test
    public void editingACardSavesOrRefusesAndWhiteListMovesIt() {
        RealmController.with(app).InsertRealm(50, 5, "+15554440000", 0, "b", "Loans", null);
        put(51, "b", "Casino", "+15554441111");
        Fragment screen = spamList();

        // Card 0 is entry 50. Renaming it keeps its thread 5 and its stripped number.
        cardAt(screen, 0).card.performClick();
        idle();
        type(dialog(), R.id.title, "Loans Inc");
        press(POSITIVE);
        assertEquals("Loans Inc", entry(50).getName());
        assertEquals(5, entry(50).getThreadid());
        assertEquals("15554440000", entry(50).getRenumber());

        cardAt(screen, 0).card.performClick();
        idle();
        // "casino" with Casino's number is refused, and entry 50 keeps its number.
        type(dialog(), R.id.title, "casino");
        type(dialog(), R.id.number, "+15554441111");
        press(POSITIVE);
        assertTrue(shows(activity, "Exist Name or Number"));
        assertEquals("+15554440000", entry(50).getNumber());

        cardAt(screen, 1).card.performClick();
        idle();
        // NEUTRAL on card 1 moves Casino to the white list as type "c".
        press(NEUTRAL);
        assertEquals("c", entry(51).getType());
        back(activity);
        assertEquals("White List (1)", homeRows(activity).getItemAtPosition(0));
        assertEquals("Spam List (1)", homeRows(activity).getItemAtPosition(1));
    }

    @Test
    public void notSpamOnAContactAndLongPressRemoveTheEntry() {
        Phone.addContact("Gina", "+15555550000");
        put(60, "b", "gina", "+15555550000");
        put(61, "b", "Promo", "+15555551111");
        put(62, "b", "Lotto", "+15555552222");
        Fragment screen = spamList();

        cardAt(screen, 0).card.performClick();
        idle();
        // The dialog shows the phone book's "Gina", not the stored "gina".
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Gina"));
        // POSITIVE removes Gina's entry, which makes Promo card 0. The long press then removes
        // Promo, leaving only Lotto.
        press(POSITIVE);
        longPress(cardAt(screen, 0).card);

        // The long press leaves no dialog showing.
        assertFalse(dialog().isShowing());
        assertEquals(1, rows("b").size());
        assertTrue(shows(activity, "Promo is removed from Spamlist"));
        back(activity);
        assertEquals("Spam List (1)", homeRows(activity).getItemAtPosition(1));
    }

    @Test
    public void theReceiver4BroadcastReloadsTheList() {
        Fragment screen = spamList();
        // Cycles the activity through pause and resume, then stores an entry after the list has
        // already loaded.
        started.get(0).pause().resume();
        put(70, "b", "Late", "+15556660000");

        // One broadcast gives exactly one reload, and that reload brings in the late entry.
        assertEquals(1, reloadsOn(activity, screen, "Receiver4"));
        assertEquals(1, cards(screen).size());
    }
}
