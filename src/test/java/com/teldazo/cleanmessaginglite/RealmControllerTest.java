/*
 * Exercises RealmController against the test Realm: the list and count queries, the InsertRealm
 * and InsertThread writes, and the profile getters on an empty store. Each test seeds rows through
 * the controller and reads them back, either through its own queries or directly with realm.where,
 * so both the written fields and the query results are checked.
 */
package com.teldazo.cleanmessaginglite;

import com.teldazo.cleanmessaginglite.data.DataSMS;
import com.teldazo.cleanmessaginglite.data.DataThread;
import com.teldazo.cleanmessaginglite.data.RealmController;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RealmControllerTest extends PhoneTestBase {

    /**
     * Every call fetches a controller through RealmController.with(app); no test keeps one between
     * calls.
     */
    private RealmController controller() {
        return RealmController.with(app);
    }

    @Test
    public void listsAndTheSpamCountReadTheStoredTypes() {
        // The arguments are id, thread id, number, contact id, type, name and description, as the
        // later asserts read them back: row 1 is type "a" with thread 5, row 2 type "a" without a
        // thread, row 3 "b" and row 4 "c".
        controller().InsertRealm(1, 5, "+15550000001", 0, "a", "x", null);
        controller().InsertRealm(2, 0, "+15550000002", 0, "a", "y", null);
        controller().InsertRealm(3, 0, "+15550000003", 0, "b", "z", null);
        controller().InsertRealm(4, 6, "+15550000004", 0, "c", "w", null);

        // The single "c" row makes up the white list and the single "b" row the spam list; neither
        // counts the "a" rows.
        assertEquals(1, controller().getWhiteList().size());
        assertEquals(1, controller().getSpamList().size());
        assertEquals(4, controller().queryedIdAll().size());
        // (a thread AND type a) OR type b: the type "a" row without a thread is not counted.
        assertEquals(2, controller().countspam().size());
        // countspamold gives the same 2 on this data.
        assertEquals(2, controller().countspamold().size());
    }

    @Test
    public void insertRealmStripsTheNumberFallsBackToItAsNameAndUpdatesById() {
        // "+1 555-0100" keeps only its digits, "15550100", and the null name falls back to that
        // value.
        controller().InsertRealm(10, 3, "+1 555-0100", 7, "b", null, "d");
        DataSMS row = realm.where(DataSMS.class).equalTo("id", 10).findFirst();
        assertEquals("15550100", row.getRenumber());
        assertEquals("15550100", row.getName());
        assertEquals(3, row.getThreadid());
        assertEquals(7, row.getContactid());
        assertEquals("d", row.getDescription());

        // The same id 10 replaces the row instead of adding one, and an empty name falls back to
        // the stripped number just as null does.
        controller().InsertRealm(10, 0, "555-0101", 0, "c", "", null);
        assertEquals(1, controller().queryedIdAll().size());
        row = realm.where(DataSMS.class).equalTo("id", 10).findFirst();
        assertEquals("c", row.getType());
        assertEquals("5550101", row.getName());
    }

    @Test
    public void insertsRetryWhenATransactionWasLeftOpen() {
        // Leaves a transaction open with an uncommitted row 99 before the controller writes
        // anything.
        realm.beginTransaction();
        DataSMS left = new DataSMS();
        left.setId(99);
        realm.copyToRealm(left);

        controller().InsertThread(8, "+1 555 0102");
        // Opens a second stray transaction, so InsertRealm also starts while one is open.
        realm.beginTransaction();
        controller().InsertRealm(11, 8, "+15550102", 0, "a", null, null);

        DataThread thread = realm.where(DataThread.class).equalTo("id", 8).findFirst();
        assertEquals("15550102", thread.getRenumber());
        assertEquals(1, controller().queryedIdAll().size());
        // Row 99 is gone, so the pending write was discarded rather than committed before the
        // controller's own inserts landed.
        assertNull(realm.where(DataSMS.class).equalTo("id", 99).findFirst());
    }

    @Test
    public void profileReadsOnAnEmptyStore() {
        // getIdValue is true when no profile is stored, and every other getter gives null, or 0
        // for the date.
        assertTrue(controller().getIdValue());
        assertNull(controller().getMyid());
        assertNull(controller().getMycode());
        assertEquals(0, controller().getMydate());
        assertNull(controller().getMytype());
        assertNull(controller().getMyaccount());
        assertNull(controller().getMysponsor());
    }
}
