/*
 * Lets the user view and grow a white list of phone numbers, kept in Realm as DataSMS records of
 * type "c", inside a fragment with a RecyclerView and a floating add button. onCreate grabs the
 * activity context and Realm, then onCreateView builds the list through setupRecycler and
 * setRealmAdapterW; that order matters because setRealmAdapterW writes into the adapter that
 * setupRecycler creates. New numbers come from the add dialog, from CallActivity (request 99) or
 * from a picked contact (request 1), and most pass through addcall, which uses checkrealm and
 * checkthredid to decide whether to create, convert or reject. A local "Receiver3" broadcast
 * rebuilds the list from the white list query.
 */
package com.teldazo.cleanmessaginglite.ui.WhiteSpamList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melnykov.fab.FloatingActionButton;
import com.teldazo.cleanmessaginglite.R;
import com.teldazo.cleanmessaginglite.common.LiveViewManager;
import com.teldazo.cleanmessaginglite.common.utils.ColorUtils;
import com.teldazo.cleanmessaginglite.data.DataSMS;
import com.teldazo.cleanmessaginglite.data.DataThread;
import com.teldazo.cleanmessaginglite.data.RealmController;
import com.teldazo.cleanmessaginglite.enums.QKPreference;
import com.teldazo.cleanmessaginglite.ui.ThemeManager;
import com.teldazo.cleanmessaginglite.ui.base.QKFragment;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.reflect.Field;

public class WhiteList extends QKFragment {
    LayoutInflater inflater;
    @Bind(R.id.root)
    View mRoot;
    private FloatingActionButton fab;
    /**
     * Set to true at the end of onCreateView; the THEME listener only recolors the button once
     * this is true, so the first coloring is done directly in onCreateView.
     */
    private boolean mViewHasLoaded = false;
    private RecyclerView recycler;
    Realm realm;
    Context context;
    /**
     * Listens for the local "Receiver3" action and reloads the white list into the adapter, so it
     * must only fire after setupRecycler has created the adapter.
     */
    BroadcastReceiver Receiver3 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setRealmAdapterW(RealmController.with(getActivity()).getWhiteList(),context);

        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for showMessage, which casts its context to Activity to reach the window's root
        // view.
        context=getActivity();
        realm = RealmController.getInstance().getRealm();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_list, null);
        ButterKnife.bind(this, view);
        LiveViewManager.registerView(QKPreference.BACKGROUND, this, key -> {
            mRoot.setBackgroundColor(ThemeManager.getBackgroundColor());
        });
        fab = (FloatingActionButton) view.findViewById(R.id.fabHome);
        recycler = (RecyclerView) view.findViewById(R.id.list);
        // Must run before setRealmAdapterW on the next line, since that method calls into the
        // adapter created here.
        setupRecycler();
        setRealmAdapterW(RealmController.with(getActivity()).getWhiteList(), getActivity());
        LiveViewManager.registerView(QKPreference.THEME, this, key -> {
            if (mViewHasLoaded) {
                fab.setColorNormal(ThemeManager.getColor());
                fab.setColorPressed(ColorUtils.lighten(ThemeManager.getColor()));
                fab.getDrawable()
                        .setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.SRC_ATOP);
            }
        });
        fab.setColorNormal(ThemeManager.getColor());
        fab.setColorPressed(ColorUtils.lighten(ThemeManager.getColor()));
        fab.setColorFilter(ThemeManager.getTextOnColorPrimary());
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WhiteList.this.inflater = getActivity().getLayoutInflater();
                View dialogView = WhiteList.this.inflater.inflate(R.layout.dialog_insert, null);
                final EditText editName = (EditText) dialogView.findViewById(R.id.title);
                final EditText editNumber = (EditText) dialogView.findViewById(R.id.edit_number);
                final EditText text = (EditText) dialogView.findViewById(R.id.edit_detail);
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                // Save sits on the negative slot and Cancel on the positive slot; only the Save
                // handler writes data.
                mBuilder.setView(dialogView).setTitle("Add White List").setNegativeButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Both name and number must be non-empty; the equals("") and isEmpty()
                        // tests check the same thing for each field.
                        if (!editName.getText().toString().equals("") && !editName.getText().toString().isEmpty() && !editNumber.getText().toString().equals("") && !editNumber.getText().toString().isEmpty()) {
                            // Rejects a name already stored on any DataSMS record, compared
                            // case-insensitively, whatever that record's type.
                            RealmResults<DataSMS> namerealm = realm.where(DataSMS.class).equalTo("name", editName.getText().toString(), Case.INSENSITIVE).findAll();
                            final int size = namerealm.size();
                            if (size > 0) {
                                showMessage(context, "Exist Name : " + editName.getText().toString());
                            } else {
                                // Name is unique here, but addcall can still refuse the entry if
                                // the number is already on either list.
                                addcall(editNumber.getText().toString(), editName.getText().toString());
                            }
                        } else {
                            showMessage(context, "Entry not saved, missing Field");
                        }
                    }
                }).setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                }).setNeutralButton("From Call", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // CallActivity is expected to return its number under RESULT_NUMBER; the
                        // result is handled in onActivityResult with request code 99.
                        Intent i = new Intent(getActivity(), CallActivity.class);
                        startActivityForResult(i, 99);

                    }
                });
                AlertDialog alertDialog = mBuilder.create();
                alertDialog.show();
            }
        });
        mViewHasLoaded = true;
        // Registered here and again in onResume; onPause is the only place it is unregistered.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(Receiver3, new IntentFilter("Receiver3"));
        showMessage(context, "Press item for edit, long press to remove item");
        return view;

    }

    public void showMessage(Context mContext, String msg) {

        Snackbar snackBar = Snackbar.with(mContext)
                .type(getSnackBarType())
                .text(msg)
                .duration(3000)
                .actionColor(ThemeManager.getColor());
        snackBar.show((ViewGroup) ((Activity) mContext).getWindow().getDecorView().getRootView());


    }

    /**
     * Returns the MULTI_LINE enum constant after setting its private maxLines to 3 and maxHeight
     * to 112 by reflection. Because the change is made on the shared enum constant, it affects
     * every snackbar of that type afterwards. If either field is missing or cannot be written, the
     * exception is printed and the constant is returned with whatever values it had.
     */
    private SnackbarType getSnackBarType() {
        SnackbarType snackbarType = SnackbarType.MULTI_LINE;
        try {
            Field m1 = SnackbarType.class.getDeclaredField("maxLines");
            m1.setAccessible(true);
            m1.setInt(snackbarType, 3);
            Field m2 = SnackbarType.class.getDeclaredField("maxHeight");
            m2.setAccessible(true);
            m2.setInt(snackbarType, 112);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return snackbarType;
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(Receiver3);
        super.onPause();
    }

    @Override
    public void onResume() {

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(Receiver3, new IntentFilter("Receiver3"));
        super.onResume();
    }

    private ListAdapterW adapter;
    int ACTION_PICK_CONTACT = 1;

    /**
     * Request 99 comes from the "From Call" button; request 1 matches ACTION_PICK_CONTACT.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w("result", String.valueOf(requestCode) + resultCode);
        //Register Contact
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            String number = data.getStringExtra(CallActivity.RESULT_NUMBER);
            // Passes an empty name, so a number taken from the call list is stored without a name.
            addcall(number, "");
        }
        //Register Contact
        if (requestCode == ACTION_PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            ContentResolver cr = getActivity().getContentResolver();
            Cursor cursor = cr.query(uri, null, null,
                    null, null);
            if (cursor.moveToFirst()) {

                // The same _ID column is read twice, once as a long for the record and once as a
                // string for the phone query below.
                long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String numbers = "";

                // The last phone number of the contact is kept
                Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                while (phones.moveToNext()) {
                    numbers = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                // Unlike addcall, this path writes straight to Realm without checkrealm, using the
                // current time as id and type "c" for a white list entry.
                DataSMS entry = new DataSMS();
                entry.setId(System.currentTimeMillis());
                entry.setContactid(id);
                entry.setNumber(numbers);
                entry.setName(name);
                entry.setType("c");
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(entry);
                realm.commitTransaction();
                adapter.notifyDataSetChanged();
                recycler.scrollToPosition(RealmController.getInstance().getWhiteList().size() - 1);
                // The phone cursor is closed only inside this branch, where it was opened.
                phones.close();
            }
            cursor.close();


        }
    }

    /**
     * Acts on checkrealm's result: -1 means no stored record matches, so a new white list record
     * is inserted with the current time as id; a positive value is the id of a matching type "a"
     * record, which is rewritten as type "c" under that same id; 0 means the number is already on
     * the spam or white list (a message was shown) and nothing is inserted. The list is refreshed
     * in every case.
     */
    public void addcall(String number, String name) {
        long checkid = checkrealm(number);
        long Ethreadid;
        if (checkid < 0) {
            showMessage(context, "Selected Contact : " + number);
            RealmController.getInstance().InsertRealm(System.currentTimeMillis(), 0, number, 0, "c", name, null);

        } else if (checkid > 0) {
            // Looked up before the insert so the two other screens are told to refresh only when a
            // message thread exists for this number.
            Ethreadid = checkthredid(number);
            showMessage(context, "Selected Contact : " + number);
            RealmController.getInstance().InsertRealm(checkid, 0, number, 0, "c", name, null);
            if (Ethreadid > 0) {
                // "Receiver1" and "Receiver2" are separate local actions; both are sent after a
                // type "a" record has been turned into a white list entry.
                Intent intent1 = new Intent("Receiver1");
                LocalBroadcastManager broadcastManager1 = LocalBroadcastManager.getInstance(mContext);
                broadcastManager1.sendBroadcast(intent1);
                Intent intent2 = new Intent("Receiver2");
                LocalBroadcastManager broadcastManager2 = LocalBroadcastManager.getInstance(mContext);
                broadcastManager2.sendBroadcast(intent2);

            }
        }
        adapter.notifyDataSetChanged();
        recycler.scrollToPosition(RealmController.getInstance().getWhiteList().size() - 1);
        // Called after every addcall, including the case where nothing was inserted.
        HomeList.UpdateList(context);
    }

    /**
     * Normalises the number by removing dashes, spaces and plus signs, then matches it against
     * DataSMS number and renumber fields by substring. For example "+1 555-123-4567" becomes
     * "15551234567"; being 6 or more digits, its last 7 digits "1234567" form lnumber, so stored
     * numbers saved with or without the country code both match. Returns -1 when nothing matches,
     * the id of the first matching type "a" record, or 0 when a "b" or "c" record is found first
     * (after showing a message) or no matched record has any of those three types.
     */
    public long checkrealm(String number) {
        long exist = 0;
        String rnumber = number.replaceAll("-", "");
        String rnumberspace = rnumber.replaceAll(" ", "");
        String rnumberfinal = rnumberspace.replace("+", "");

        String snumber;
        String lnumber;
        // With fewer than 6 digits both search keys are the whole string; with 6 or 7 digits the
        // substring still covers the whole string, so the two keys differ only from 8 digits up.
        if (rnumberfinal.length() < 6) {
            snumber = rnumberfinal;
            lnumber = rnumberfinal;
        } else {
            lnumber = rnumberfinal.substring(Math.max(0, rnumberfinal.length() - 7));
            snumber = rnumberfinal;
        }
        Realm realm;
        realm = RealmController.with(mContext).getRealm();
        RealmResults<DataSMS> contacts = realm.where(DataSMS.class)
                .contains("number", snumber, Case.INSENSITIVE).or()
                .contains("number", lnumber, Case.INSENSITIVE).or()
                .contains("renumber", snumber, Case.INSENSITIVE).or()
                .contains("renumber", lnumber, Case.INSENSITIVE).findAll();
        int size = contacts.size();
        if (size > 0) {
            int i = 0;
            // Results are checked in Realm's order and the first record of type b, c or a decides
            // the outcome; other types are skipped.
            while (i < size) {
                DataSMS datarealm = contacts.get(i);
                if (datarealm.getType().equals("b")) {
                    showMessage(context, "Exist SpamList Contact : " + number);
                    return exist;
                }
                if (datarealm.getType().equals("c")) {
                    showMessage(context, "Exist WhiteList Contact : " + number);
                    return exist;
                }
                if (datarealm.getType().equals("a")) {
                    exist = datarealm.getId();
                    return exist;
                }
                i += 1;
            }
        } else {
            exist = -1;
            return exist;
        }
        return exist;
    }

    /**
     * Uses the same normalisation and two search keys as checkrealm, but against DataThread
     * records. Returns the id of the first match whose id is positive, or 0 when there is none.
     */
    public long checkthredid(String number) {
        long Ethreadid = 0;
        String rnumber = number.replaceAll("-", "");
        String rnumberspace = rnumber.replaceAll(" ", "");
        String rnumberfinal = rnumberspace.replace("+", "");

        String snumber;
        String lnumber;
        if (rnumberfinal.length() < 6) {
            snumber = rnumberfinal;
            lnumber = rnumberfinal;
        } else {
            lnumber = rnumberfinal.substring(Math.max(0, rnumberfinal.length() - 7));
            snumber = rnumberfinal;
        }
        // Queries the field set in onCreate, while checkrealm fetches a Realm through
        // RealmController.with(mContext).
        RealmResults<DataThread> contacts = realm.where(DataThread.class)
                .contains("number", snumber, Case.INSENSITIVE).or()
                .contains("number", lnumber, Case.INSENSITIVE).or()
                .contains("renumber", snumber, Case.INSENSITIVE).or()
                .contains("renumber", lnumber, Case.INSENSITIVE).findAll();
        int size = contacts.size();
        if (size > 0) {
            int i = 0;
            while (i < size) {
                DataThread datarealm = contacts.get(i);
                if (datarealm.getId() > 0) {
                    Ethreadid = datarealm.getId();
                    return Ethreadid;
                }

                i += 1;
            }
        }
        return Ethreadid;
    }

    /**
     * Replaces the adapter's data source with a fresh RealmListAdapter over the given results,
     * then forces a full redraw; the adapter must already exist, so setupRecycler has to have run
     * first.
     */
    public void setRealmAdapterW(RealmResults<DataSMS> entries, Context context) {

        RealmListAdapter realmAdapter = new RealmListAdapter(context, entries, true);
        adapter.setRealmAdapter(realmAdapter);
        adapter.notifyDataSetChanged();

    }


    /**
     * Creates the ListAdapterW that setRealmAdapterW, addcall and onActivityResult all notify, so
     * this must run before any of them.
     */
    private void setupRecycler() {

        // Fixed size is set because item changes do not change the RecyclerView's own dimensions;
        // nested scrolling is turned off so the list scrolls on its own inside its parent.
        recycler.setHasFixedSize(true);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setDrawingCacheEnabled(true);
        recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recycler.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
        adapter = new ListAdapterW(getActivity());
        recycler.setAdapter(adapter);

    }


}
