package com.teldazo.cleanmessaginglite;

import android.preference.PreferenceManager;
import android.provider.CallLog;

import com.teldazo.cleanmessaginglite.common.BlockedConversationHelper;
import com.teldazo.cleanmessaginglite.data.DataSMS;
import com.teldazo.cleanmessaginglite.data.RealmController;

import org.junit.Test;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BlockedConversationHelperTest extends PhoneTestBase {

    /** A caught thread and the spam-list entry of its number. */
    private void caught(long thread, String number) {
        RealmController.with(app).InsertRealm(thread * 10, thread, number, 0, "a", null, null);
        RealmController.with(app).InsertRealm(thread * 10 + 1, 0, number, 0, "b", null, null);
    }

    @Test
    public void aThreadIsBlockedWhileAnyEntryHoldsIt() {
        caught(4, "+15551000004");

        assertTrue(BlockedConversationHelper.isConversationBlocked(4, app));
        assertFalse(BlockedConversationHelper.isConversationBlocked(5, app));
    }

    @Test
    public void unblockingReleasesTheSpamEntryOfAContactATextedOrACalledNumber() {
        Phone.addContact("Kim", "+15551000001");
        caught(2, "+15551000001");
        Phone.addSms("sent", "+15551000002", "hi");
        caught(1, "+15551000002");
        Phone.addCall("+15551000003", CallLog.Calls.OUTGOING_TYPE, 1000);
        caught(3, "+15551000003");

        assertEquals(1, BlockedConversationHelper.unblockConversation(app, 2));
        // the sent message is the first of the sms provider: thread 1
        assertEquals(1, BlockedConversationHelper.unblockConversation(app, 1));
        assertEquals(1, BlockedConversationHelper.unblockConversation(app, 3));

        assertTrue(rows("a").isEmpty());
        assertTrue(rows("b").isEmpty());
        assertTrue(rows("c").isEmpty());
    }

    @Test
    public void unblockingAnUnknownNumberWhiteListsIt() {
        caught(6, "+15551000006");

        assertEquals(1, BlockedConversationHelper.unblockConversation(app, 6));

        List<DataSMS> white = rows("c");
        assertEquals(1, white.size());
        assertEquals(61, white.get(0).getId());
        assertEquals("15551000006", white.get(0).getNumber());
        assertTrue(rows("b").isEmpty());
        assertEquals(0, BlockedConversationHelper.unblockConversation0(app, 7));
        assertEquals(0, BlockedConversationHelper.unblockConversation(app, 7));
        caught(7, "+15551000007");
        assertEquals(1, BlockedConversationHelper.unblockConversation0(app, 7));
    }

    @Test
    public void unblockConversation0RemovesTheThreadsFirstEntryAndTheNumbersSpamEntry() {
        caught(8, "+15551000008");
        RealmController.with(app).InsertRealm(90, 8, "+15551000008", 0, "a", null, null);

        assertEquals(1, BlockedConversationHelper.unblockConversation0(app, 8));

        assertEquals(1, rows("a").size());
        assertEquals(90, rows("a").get(0).getId());
        assertTrue(rows("b").isEmpty());
    }

    @Test
    public void futureNumbersAreBlockedThroughMainActivitysRealmAndReadFromPreferences() {
        startApp();
        BlockedConversationHelper.blockFutureConversationNumber(null, "+15551000009");
        assertEquals("+15551000009", realm.where(DataSMS.class).findFirst().getNumber());
        BlockedConversationHelper.unblockFutureConversationNumber(null, "+15551000009");
        assertTrue(realm.where(DataSMS.class).findAll().isEmpty());

        assertTrue(BlockedConversationHelper.getFutureBlockedConversations(PreferenceManager.getDefaultSharedPreferences(app)).isEmpty());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("pref_key_block_future", new HashSet<>(Collections.singleton("+15551000010"))).commit();
        assertEquals(Collections.singleton("+15551000010"),
                BlockedConversationHelper.getFutureBlockedConversations(PreferenceManager.getDefaultSharedPreferences(app)));
        assertSame(BlockedConversationHelper.FutureBlockedConversationObservable.getInstance(),
                BlockedConversationHelper.FutureBlockedConversationObservable.getInstance());
    }
}
