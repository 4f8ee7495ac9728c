/*
 * Shows the spam list in a RecyclerView and lets the user add numbers to it: typed into a dialog,
 * picked from the phonebook, or returned by CallActivity. onCreateView must call setupRecycler
 * before setRealmAdapterS, because setRealmAdapterS hands a RealmListAdapter to the ListAdapterS
 * that setupRecycler creates. Each add path runs checkrealm, which normalizes the number and looks
 * for matching DataSMS rows, and checkthredid, which looks for a matching DataThread; rows are
 * then stored with type "b" through RealmController.InsertRealm. After a change the adapter is
 * notified, the list scrolls to its last row and HomeList is refreshed. A "Receiver4" broadcast
 * rebuilds the adapter from the current spam list.
 */
package com.teldazo.cleanmessaginglite.ui.WhiteSpamList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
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
import com.teldazo.cleanmessaginglite.interfaces.LiveView;
import com.teldazo.cleanmessaginglite.ui.ThemeManager;
import com.teldazo.cleanmessaginglite.ui.base.QKFragment;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.reflect.Field;

public class SpamList extends QKFragment {

    /**
     * Filled in by the generated ViewBinder during ButterKnife.bind in onCreateView, and recolored
     * by the BACKGROUND live view.
     */
    @Bind(R.id.root)
    View mRoot;

    private RecyclerView recycler;
    private FloatingActionButton fab;
    private ListAdapterS adapter;
    /**
     * Set to true only at the end of onCreateView, so the THEME refresh callback leaves fab alone
     * until the fab has been found and given its first colors.
     */
    private boolean mViewHasLoaded = false;
    private LayoutInflater inflater;
    Context context;
    private Realm realm;

    BroadcastReceiver Receiver4 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Builds a fresh RealmListAdapter over the current spam list each time a "Receiver4"
            // local broadcast arrives.
            setRealmAdapterS(RealmController.with(SpamList.this.getActivity()).getSpamList(), context);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // This Realm is the one that the name check in the save button and checkthredid query.
        realm = RealmController.getInstance().getRealm();


    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_list, null);
        // Must run before the live views are registered, because the BACKGROUND refresh reads
        // mRoot.
        ButterKnife.bind(this, view);

        // Register this view so the background color will be live updated
        LiveViewManager.registerView(QKPreference.BACKGROUND, this, new LiveView() {
            @Override
            public void refresh(String key) {
                mRoot.setBackgroundColor(ThemeManager.getBackgroundColor());
            }
        });
        fab = (FloatingActionButton) view.findViewById(R.id.fabHome);
        recycler = (RecyclerView) view.findViewById(R.id.list);
        // Creates adapter, which the setRealmAdapterS call on the next line needs, so the two
        // calls cannot swap order.
        setupRecycler();
        setRealmAdapterS(RealmController.with(getActivity()).getSpamList(), getActivity());
        // Register this view so the color will be live updated
        LiveViewManager.registerView(QKPreference.THEME, this, new LiveView() {
            @Override
            public void refresh(String key) {
                if (mViewHasLoaded) {
                    fab.setColorNormal(ThemeManager.getColor());
                    fab.setColorPressed(ColorUtils.lighten(ThemeManager.getColor()));
                    fab.getDrawable().setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });
        String Fp = "From Phonebook";
        // On screens narrower than 650 pixels, as reported by getScreenWidth, the neutral and
        // negative dialog buttons get shorter labels.
        if (getScreenWidth() < 650) {
            Fp = "F.Phonebook";
        }
        String Fc = "From Call";
        if (getScreenWidth() < 650) {
            Fc = "F.Call";
        }

        // Gives the fab its first colors directly, because the THEME callback only recolors it
        // once mViewHasLoaded is true.
        fab.setColorNormal(ThemeManager.getColor());
        fab.setColorPressed(ColorUtils.lighten(ThemeManager.getColor()));
        fab.setColorFilter(ThemeManager.getTextOnColorPrimary());
        final String finalFp = Fp;
        final String finalFc = Fc;
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The inflater field is refreshed from the activity on every click, and a new
                // dialog_insert view is built for each dialog.
                SpamList.this.inflater = getActivity().getLayoutInflater();
                final View content = SpamList.this.inflater.inflate(R.layout.dialog_insert, null);
                final EditText editName = (EditText) content.findViewById(R.id.title);
                final EditText editNumber = (EditText) content.findViewById(R.id.edit_number);
                final EditText text = (EditText) content.findViewById(R.id.edit_detail);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(content)
                        .setTitle("Add Spam List")
                        .setPositiveButton("save", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An entry needs both a name and a number; if either field is
                                // empty, nothing is stored and only a snackbar is shown.
                                if (editName.getText().toString().equals("") || editName.getText().toString().isEmpty()
                                        || editNumber.getText().toString().equals("") || editNumber.getText().toString().isEmpty()) {
                                    showMessage(context, "Entry not saved, missing Field");
                                } else {
                                    // The name is matched case-insensitively against every DataSMS
                                    // row, so "Bob" is rejected when "bob" already exists,
                                    // whatever that row's type.
                                    RealmResults<DataSMS> namerealm = realm.where(DataSMS.class).equalTo("name", editName.getText().toString(), Case.INSENSITIVE).findAll();
                                    int size2 = namerealm.size();
                                    if (size2 > 0) {
                                        showMessage(context, "Exist Name : " + editName.getText().toString());
                                    } else {
                                        // addcall still runs the number check in checkrealm, so a
                                        // number that is already listed is refused even under a
                                        // new name.
                                        addcall(editNumber.getText().toString(), editName.getText().toString());
                                    }
                                }
                            }
                        })
                        .setNeutralButton(finalFp, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                // Launches the contact picker; the chosen contact comes back
                                // through onActivityResult with request code ACTION_PICK_CONTACT.
                                phonebook();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(finalFc, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Request code 99 is what onActivityResult checks for to read the
                                // number that CallActivity returns.
                                Intent myIntent = new Intent(getActivity(), CallActivity.class);
                                startActivityForResult(myIntent, 99);

                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        mViewHasLoaded = true;
        // Also registered again in onResume and unregistered in onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(Receiver4, new IntentFilter("Receiver4"));
        HomeList.UpdateList(context);
        Log.d("getScreenWidth", "" + getScreenWidth());
        return view;
    }
    /**
     * Reads the width in pixels from the system Resources, so it works without a fragment or
     * activity context.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Expects context to be an Activity, because the snackbar is attached to the root view of its
     * window's decor view for 2000 ms.
     */
    public void showMessage(Context context, String m) {
        Snackbar snackBar = Snackbar.with(context)
                .type(getSnackBarType())
                .text(m)
                .duration(2000)
                .actionColor(ThemeManager.getColor());

        snackBar.show((ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView());

    }

    /**
     * Uses reflection to write maxLines 3 and maxHeight 112 into the shared MULTI_LINE enum
     * constant, so the change reaches every user of that constant in the process; if the
     * reflection fails, the trace is printed and the constant is returned unchanged.
     */
    private SnackbarType getSnackBarType() {
        SnackbarType snackbarType = SnackbarType.MULTI_LINE;

        try {
            Field maxLines = SnackbarType.class.getDeclaredField("maxLines");
            maxLines.setAccessible(true);
            maxLines.setInt(snackbarType, 3);

            Field maxHeight = SnackbarType.class.getDeclaredField("maxHeight");
            maxHeight.setAccessible(true);
            maxHeight.setInt(snackbarType, 112);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return snackbarType;
    }

    @Override
    public void onPause() {
        // Stops rebuilds from "Receiver4" broadcasts while the fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(Receiver4);
        super.onPause();
    }

    @Override
    public void onResume() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(Receiver4, new IntentFilter("Receiver4"));
        super.onResume();
    }

    /**
     * Request code for the phonebook picker; it must differ from 99, which is used for
     * CallActivity.
     */
    int ACTION_PICK_CONTACT = 1;

    protected void phonebook() {

        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, ACTION_PICK_CONTACT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 99 with RESULT_OK passes CallActivity's number to addcall with an empty
        // name; ACTION_PICK_CONTACT with RESULT_OK reads the picked contact and its phone numbers
        // directly.
        Log.w("result", String.valueOf(requestCode) + resultCode);
        long id;
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            String number = data.getStringExtra(CallActivity.RESULT_NUMBER);
            addcall(number, "");

        }

        if (requestCode == ACTION_PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            Uri contact = data.getData();
            ContentResolver cr = getActivity().getContentResolver();
            Cursor cursor = cr.query(contact, null, null, null, null);
            long Ethreadid;
            if (cursor.moveToFirst()) {
                // Both id and contactId come from the same _ID column; id is stored with the
                // entry, and contactId is the query argument for the phone lookup.
                id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));    //id of contact
                String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));   //name of contact
                String contactId = cursor.getString(cursor                                   //contact id
                        .getColumnIndex(ContactsContract.Contacts._ID));

                String number = "";
                Cursor phones = cr.query(Phone.CONTENT_URI, null,
                        Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);                 //phone contact
                // Each row overwrites number, so when a contact has several phones the last one
                // returned is used; with no phones, number stays empty and nothing is stored.
                while (phones.moveToNext()) {
                    number = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                }
                long checkid = checkrealm(number);
                // checkid below 0 means no matching row, so the entry is stored under the current
                // time in milliseconds.
                if (! number.equals("")&&checkid < 0) {
                    Ethreadid = checkthredid(number);
                    RealmController.getInstance().InsertRealm(System.currentTimeMillis(),Ethreadid, number, id, "b", name, null);
                    showMessage(context, "Selected Contact : " + number);
                    adapter.notifyDataSetChanged();
                    recycler.scrollToPosition(RealmController.getInstance().getSpamList().size() - 1);
                    // The Receiver1 and Receiver2 broadcasts go out only when checkthredid found a
                    // positive thread id for the number.
                    if(Ethreadid >0) {
                        Intent data1 = new Intent("Receiver1");
                        LocalBroadcastManager nm = LocalBroadcastManager.getInstance(mContext);
                        nm.sendBroadcast(data1);
                        Intent data2 = new Intent("Receiver2");
                        LocalBroadcastManager nm2 = LocalBroadcastManager.getInstance(mContext);
                        nm2.sendBroadcast(data2);
                    }

                }else if(! number.equals("")&& checkid > 0){
                    Ethreadid = checkthredid(number);
                    // Reuses the id of the matching type "a" row found by checkrealm and stores it
                    // with type "b"; a checkid of 0 falls through both branches and stores
                    // nothing.
                    RealmController.getInstance().InsertRealm(checkid,Ethreadid, number, id, "b", name, null);
                    showMessage(context, "Selected Contact : " + number);
                    adapter.notifyDataSetChanged();
                    recycler.scrollToPosition(RealmController.getInstance().getSpamList().size() - 1);
                    if(Ethreadid >0) {
                        Intent data1 = new Intent("Receiver1");
                        LocalBroadcastManager nm = LocalBroadcastManager.getInstance(mContext);
                        nm.sendBroadcast(data1);
                        Intent data2 = new Intent("Receiver2");
                        LocalBroadcastManager nm2 = LocalBroadcastManager.getInstance(mContext);
                        nm2.sendBroadcast(data2);
                    }

                }
                // HomeList is refreshed whenever a contact row was read, even if nothing was
                // stored.
                HomeList.UpdateList(context);
                phones.close();
            }
            cursor.close();
        }
    }

    /**
     * Stores number under name with contact id 0 and type "b", following the same checkrealm rules
     * as a phonebook pick.
     */
    public void addcall(String number, String name) {
        long Ethreadid;
       long checkid = checkrealm(number);
        // New number: stored under the current time in milliseconds. In this branch no Receiver1
        // or Receiver2 broadcast is sent, even when a thread id is found.
        if (checkid < 0) {
            Ethreadid = checkthredid(number);
            showMessage(context, "Selected Contact : " + number);
            RealmController.getInstance().InsertRealm(System.currentTimeMillis(),Ethreadid, number, 0,
                            "b", name, null);
        }else if(checkid > 0){
            // Existing type "a" row: stored again under that row's id with type "b", and the
            // thread broadcasts follow when a thread id is found.
            Ethreadid = checkthredid(number);
            RealmController.getInstance().InsertRealm(checkid,Ethreadid, number, 0,
                    "b", name, null);
            if(Ethreadid >0) {
                Intent data1 = new Intent("Receiver1");
                LocalBroadcastManager nm = LocalBroadcastManager.getInstance(mContext);
                nm.sendBroadcast(data1);
                Intent data2 = new Intent("Receiver2");
                LocalBroadcastManager nm2 = LocalBroadcastManager.getInstance(mContext);
                nm2.sendBroadcast(data2);
            }

        }
        // Runs for every outcome, including checkid 0 where nothing was stored, so the list is
        // redrawn and scrolled to its last row either way.
        adapter.notifyDataSetChanged();
        recycler.scrollToPosition(RealmController.getInstance().getSpamList().size() - 1);
        HomeList.UpdateList(context);

    }

    // Returns -1 if the number is unknown, 0 if it is already listed,
    // or the id of the existing plain entry.
    public long checkrealm(String number) {
        // Strips dashes, spaces and plus signs; for example "+1 555-123-4567" becomes
        // "15551234567".
        String rep1 = number.replaceAll("-", "").replaceAll(" ", "").replace("+", "");
        String rep2 = rep1;
        if (rep1.length() < 6) {
            rep2 = rep1;
        } else {
            // Numbers of six or more digits also match on their last seven digits, so
            // "15551234567" gives "1234567" and matches rows stored with or without a country
            // code; a six-digit number is kept whole because the start index becomes 0.
            rep2 = rep1.substring(Math.max(0, rep1.length() - 7));
        }
        Realm realm = RealmController.with(mContext).getRealm();
        // Searches for either form as a substring of number or renumber, so a short input can
        // match many rows.
        RealmResults<DataSMS> contacts = realm.where(DataSMS.class)
                .contains("number", rep1, Case.INSENSITIVE).or()
                .contains("number", rep2, Case.INSENSITIVE).or()
                .contains("renumber", rep1, Case.INSENSITIVE).or()
                .contains("renumber", rep2, Case.INSENSITIVE).findAll();
        int size = contacts.size();
        long exist = 0;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                DataSMS datarealm = contacts.get(i);
                // Rows are checked in result order, and the first row of type "b", "c" or "a"
                // decides the result; rows of any other type are skipped, so a result set made
                // only of such rows returns 0.
                if (datarealm.getType().equals("b")) {
                    exist = 0;
                    showMessage(context, "Exist SpamList Contact : " + number);
                    break;
                } else if (datarealm.getType().equals("c")) {
                    exist =0;
                    showMessage(context, "Exist WhiteList Contact : " + number);
                    break;
                } else if (datarealm.getType().equals("a")) {
                    // Only a type "a" match yields a positive result, which callers treat as a row
                    // to be stored again under that id.
                    exist = datarealm.getId();
                    break;
                }
            }
        } else {
            exist = -1;
        }
        return exist;
    }

    /**
     * Uses the same normalization and substring search as checkrealm, but over DataThread rows,
     * and returns the first positive thread id it finds, or 0 when none matches.
     */
    public long checkthredid(String number){
        String rep1 = number.replaceAll("-", "").replaceAll(" ", "").replace("+", "");
        String rep2 = rep1;
        if (rep1.length() < 6) {
            rep2 = rep1;
        } else {
            rep2 = rep1.substring(Math.max(0, rep1.length() - 7));
        }
        RealmResults<DataThread> contacts = realm.where(DataThread.class)
                .contains("number", rep1, Case.INSENSITIVE).or()
                .contains("number", rep2, Case.INSENSITIVE).or()
                .contains("renumber", rep1, Case.INSENSITIVE).or()
                .contains("renumber", rep2, Case.INSENSITIVE).findAll();
        int size = contacts.size();
        long Ethreadid = 0;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                DataThread datarealm = contacts.get(i);
                if (datarealm.getId() > 0) {
                    Ethreadid = datarealm.getId();
                    break;
                }
            }

        }
        return Ethreadid;
    }
    /**
     * The spam list is replaced with a new RealmListAdapter over entries; adapter must already exist
     * from setupRecycler.
     */
    public void setRealmAdapterS(RealmResults<DataSMS> entries, Context context) {
        // The true argument goes straight to the RealmListAdapter constructor; each call replaces
        // the adapter contents rather than adding to them.
        RealmListAdapter realmAdapter = new RealmListAdapter(context, entries, true);
        adapter.setRealmAdapter(realmAdapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Must run before any call to setRealmAdapterS, addcall or onActivityResult, because those use
     * adapter and recycler.
     */
    private void setupRecycler() {

        recycler.setHasFixedSize(true);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setDrawingCacheEnabled(true);
        recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Nested scrolling is turned off, so the list scrolls by itself rather than passing its
        // scroll to any scrolling parent.
        recycler.setNestedScrollingEnabled(false);

        // use a vertical linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);

        // create the adapter
        adapter = new ListAdapterS(getActivity());

        // connect the adapter with the recycler
        recycler.setAdapter(adapter);

    }

}
