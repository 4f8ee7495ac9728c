package com.teldazo.cleanmessaginglite;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldazo.cleanmessaginglite.data.DataSMS;
import com.teldazo.cleanmessaginglite.data.DataThread;
import com.teldazo.cleanmessaginglite.data.RealmController;
import com.teldazo.cleanmessaginglite.ui.MainActivity;
import com.teldazo.cleanmessaginglite.ui.WhiteSpamList.CallActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import phone.Phone;

import static org.robolectric.Shadows.shadowOf;

/** The app on a phone with the stand-in providers and an empty store. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTestBase {
    protected Application app;
    protected Realm realm;
    protected final List<ActivityController<?>> started = new ArrayList<>();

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

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    protected void put(long id, String type, String name, String number) {
        RealmController.with(app).InsertRealm(id, 0, number, 0, type, name, null);
    }

    protected DataSMS entry(long id) {
        return realm.where(DataSMS.class).equalTo("id", id).findFirst();
    }

    protected List<DataSMS> rows(String type) {
        RealmResults<DataSMS> found = realm.where(DataSMS.class).equalTo("type", type).findAll();
        List<DataSMS> rows = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            rows.add(found.get(i));
        }
        return rows;
    }

    protected MainActivity startApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    protected static ListView homeRows(MainActivity activity) {
        return (ListView) screen(activity).getView();
    }

    /** Taps a home row; returns the screen it opened. */
    protected static Fragment open(MainActivity activity, int row) {
        homeRows(activity).performItemClick(null, row, row);
        idle();
        return screen(activity);
    }

    /** The cards of a screen's list, each as its texts joined by "|". */
    protected static List<String> cards(Fragment screen) {
        RecyclerView list = (RecyclerView) ((ViewGroup) screen.getView()).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            cards.add(String.join("|", texts(list.getChildAt(i))));
        }
        return cards;
    }

    protected static RecyclerView.ViewHolder card(Fragment screen, int position) {
        cards(screen);
        return ((RecyclerView) ((ViewGroup) screen.getView()).getChildAt(0)).findViewHolderForAdapterPosition(position);
    }

    /** The texts shown in a view tree, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static boolean shows(MainActivity activity, String text) {
        idle();
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Presses a button of the latest dialog (DialogInterface.BUTTON_POSITIVE, ...). */
    protected static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Taps a screen's add button. */
    protected static void plus(Fragment screen, int fabId) {
        screen.getView().findViewById(fabId).performClick();
        idle();
    }

    /** Fills in a list screen's add dialog and closes it with the screen's save button. */
    protected static void addByHand(Fragment screen, String name, String number, int saveButton) {
        plus(screen, R.id.fabHome);
        type(dialog(), R.id.title, name);
        type(dialog(), R.id.edit_number, number);
        press(saveButton);
    }

    /** Answers the contact picker that the screen started with that contact. */
    protected static void pickContact(MainActivity activity, long contactId) {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
        idle();
    }

    /** Runs the CallActivity that the screen started, taps a row and hands its result back. */
    protected static void pickCall(MainActivity activity, int row) {
        ShadowActivity.IntentForResult call = shadowOf(activity).getNextStartedActivityForResult();
        CallActivity calls = Robolectric.buildActivity(CallActivity.class, call.intent).setup().get();
        calls.getListView().performItemClick(null, row, row);
        shadowOf(activity).receiveResult(call.intent, shadowOf(calls).getResultCode(), shadowOf(calls).getResultIntent());
        idle();
    }

    /** Sends a local broadcast; returns how often the screen's list was told to redraw. */
    protected static int reloadsOn(MainActivity activity, Fragment screen, String action) {
        final int[] reloads = {0};
        ((RecyclerView) ((ViewGroup) screen.getView()).getChildAt(0)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        reloads[0]++;
                    }
                });
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(action));
        idle();
        return reloads[0];
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    protected static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    protected static void back(MainActivity activity) {
        activity.onBackPressed();
        idle();
    }

    protected static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
    protected static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
    protected static final int NEUTRAL = DialogInterface.BUTTON_NEUTRAL;
}
