/*
 * Fragment that lists the records from RealmController.getSpamList in a RecyclerView with a
 * floating add button. onCreate takes the shared Realm; onCreateView builds the recycler, attaches
 * a RealmListAdapter over the list, and wires the button to a dialog that either stores a typed
 * number or opens the contact picker. onActivityResult turns a picked contact into a stored
 * record. New records get type "c" and an id of list size plus current time. adapter and recycler
 * are set only in onCreateView, so the dialog and the picker result rely on it having run.
 */
package com.teldazo.cleanmessaginglite.ui.WhiteSpamList;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melnykov.fab.FloatingActionButton;
import com.teldazo.cleanmessaginglite.R;
import com.teldazo.cleanmessaginglite.common.LiveViewManager;
import com.teldazo.cleanmessaginglite.data.DataSMS;
import com.teldazo.cleanmessaginglite.data.RealmController;
import com.teldazo.cleanmessaginglite.enums.QKPreference;
import com.teldazo.cleanmessaginglite.interfaces.LiveView;
import com.teldazo.cleanmessaginglite.ui.ThemeManager;
import com.teldazo.cleanmessaginglite.ui.base.QKFragment;

import io.realm.Realm;
import io.realm.RealmResults;

public class ListFragment extends QKFragment {

    private RecyclerView recycler;
    private FloatingActionButton fab;
    private ListAdapterS adapter;
    private LayoutInflater inflater;
    Context context;
    /**
     * Taken in onCreate and used for every write this fragment makes.
     */
    private Realm realm;

    /**
     * Bound by ButterKnife in onCreateView; its background follows the theme through the LiveView
     * registered there.
     */
    @Bind(R.id.swipe_refresh_messages)
    View mRoot;

    /**
     * Request code for the contact picker, checked in onActivityResult.
     */
    int ACTION_PICK_CONTACT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        this.realm = RealmController.getInstance().getRealm();
        // refresh brings the Realm up to date with writes made elsewhere before the list is shown.
        realm.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.fragment_main, null);
        ButterKnife.bind(this, v);

        // Re-applies the theme background color to mRoot each time the background preference
        // changes.
        LiveViewManager.registerView(QKPreference.BACKGROUND, this,
                new LiveView() {
                    @Override
                    public void refresh(String key) {
                        mRoot.setBackgroundColor(ThemeManager.getBackgroundColor());
                    }
                });
        fab = (FloatingActionButton) v.findViewById(R.id.fab);
        recycler = (RecyclerView) v.findViewById(R.id.recyclerList);
        // setupRecycler has to run first, because setRealmAdapter attaches the data to the adapter
        // it creates.
        setupRecycler();
        setRealmAdapter(RealmController.with(getActivity()).getSpamList());
        Toast.makeText(getActivity(), "Press card item for edit, long press to remove item", Toast.LENGTH_LONG).show();
        /*
            with button add, open dialog
         */
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inflater = getActivity().getLayoutInflater();
                v = inflater.inflate(R.layout.layout_add_edit, null);

                final EditText editTitle = (EditText) v.findViewById(R.id.title);
                final EditText editAuthor = (EditText) v.findViewById(R.id.author);
                final EditText text = (EditText) v.findViewById(R.id.genre);
                editTitle.setHint(R.string.number);
                editAuthor.setHint(R.string.name);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog layout
                builder.setView(v)
                        .setTitle("Add book")
                                // Add action buttons
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                DataSMS entry = new DataSMS();
                                // Set Properties
                                entry.setId(RealmController.getInstance().getSpamList().size() + System.currentTimeMillis());
                                entry.setNumber(editTitle.getText().toString());
                                entry.setName(editAuthor.getText().toString());
                                entry.setType("c");
                                // The record is saved only when the number field is neither empty
                                // nor a single space; other whitespace, such as two spaces,
                                // passes.
                                if (editTitle.getText() != null && !editTitle.getText().toString().equals("") && !editTitle.getText().toString().equals(" ")) {
                                    realm.beginTransaction();
                                    realm.copyToRealmOrUpdate(entry);
                                    realm.commitTransaction();

                                    //reload views
                                    adapter.notifyDataSetChanged();
                                    // Scrolls to the last position, where the list is expected to
                                    // show the new record.
                                    recycler.scrollToPosition(RealmController.getInstance().getSpamList().size() - 1);
                                } else {
                                    Toast.makeText(getActivity(), "Entry not saved, missing title", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNeutralButton("Add Phonebook", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picked contact is handled in onActivityResult.
                        phonebook();
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });


                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        return v;
    }
    protected void phonebook() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, ACTION_PICK_CONTACT);
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        String number = "";
        Log.w("result",String.valueOf(reqCode)+resCode);
        if (reqCode == ACTION_PICK_CONTACT) {
            if (resCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                ContentResolver cr = getActivity().getContentResolver();
                Cursor c =  cr.query(contactData, null, null, null, null);

                if (c.moveToFirst()) {
                    // id and contactId both read the _ID column; id is stored as the record's
                    // description and contactId selects the phone rows.
                    String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));

                    // The contact id is joined straight into the selection text instead of passed
                    // as an argument.
                    Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                    while (phones.moveToNext())
                    {
                        number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    DataSMS entry = new DataSMS();
                    // Set Properties
                    entry.setId(RealmController.getInstance().getSpamList().size() + System.currentTimeMillis());
                    entry.setNumber(number);
                    entry.setName(name);
                    entry.setType("c");
                    entry.setDescription(id);
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(entry);
                    realm.commitTransaction();

                    adapter.notifyDataSetChanged();
                    recycler.scrollToPosition(RealmController.getInstance().getSpamList().size() - 1);
                    // phones is closed only after the write; c is closed below whether or not a
                    // row was found.
                    phones.close();

                }
                c.close();
            }
        }

    }


    /*
        set realm adapter for recyclerview
     */
    public void setRealmAdapter(RealmResults<DataSMS> entries) {
        // The boolean is passed as automaticUpdate to RealmModelAdapter.
        RealmListAdapter realmAdapter = new RealmListAdapter(getActivity(), entries, true);
        // Set the data and tell the RecyclerView to draw
        adapter.setRealmAdapter(realmAdapter);
        adapter.notifyDataSetChanged();
    }

    private void setupRecycler() {
        // use a linear layout manager since the cards are vertically scrollable
        recycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);

        // create an empty adapter and add it to the recycler view
        adapter = new ListAdapterS(getActivity());
        recycler.setAdapter(adapter);
    }
}
