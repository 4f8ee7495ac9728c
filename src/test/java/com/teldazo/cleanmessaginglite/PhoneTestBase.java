package com.teldazo.cleanmessaginglite;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.teldazo.cleanmessaginglite.data.DataSMS;
import com.teldazo.cleanmessaginglite.data.DataThread;
import com.teldazo.cleanmessaginglite.data.RealmController;
import com.teldazo.cleanmessaginglite.ui.MainActivity;

import io.realm.Realm;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;

/** The app on a phone with the stand-in providers and an empty store. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTestBase {
    protected Application app;
    protected Realm realm;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        Phone.install();
        realm = Realm.getDefaultInstance();
        // The store lives as long as the JVM: empty it, closing a transaction a test left open.
        try {
            realm.cancelTransaction();
        } catch (IllegalStateException notInTransaction) {
            // none was open
        }
        realm.beginTransaction();
        realm.where(DataSMS.class).findAll().clear();
        realm.where(DataThread.class).findAll().clear();
        realm.commitTransaction();
    }

    protected void put(long id, String type, String name, String number) {
        RealmController.with(app).InsertRealm(id, 0, number, 0, type, name, null);
    }

    protected MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static ListView homeRows(MainActivity activity) {
        Fragment home = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return (ListView) home.getView();
    }
}
