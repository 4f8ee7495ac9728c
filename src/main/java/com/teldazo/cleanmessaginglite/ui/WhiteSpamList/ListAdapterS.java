/*
 * Shows spam records (DataSMS objects from Realm) as card rows in a RecyclerView and lets the user
 * act on each one. On bind, each row's name, number and avatar come from the phone's contacts when
 * the record has a stored contact id or its number matches a contact; otherwise the record's own
 * fields are shown. Tapping the avatar opens the contact or a new-contact screen, long-pressing
 * the card deletes the record, and tapping the card opens an edit dialog or a "Not Spam" dialog.
 * The realm field is set on each bind and is then read by checkthredid and the edit dialog's
 * buttons, so those rely on at least one row having been bound.
 */
package com.teldazo.cleanmessaginglite.ui.WhiteSpamList;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldazo.cleanmessaginglite.R;
import com.teldazo.cleanmessaginglite.data.DataSMS;
import com.teldazo.cleanmessaginglite.data.DataThread;
import com.teldazo.cleanmessaginglite.data.RealmController;
import com.teldazo.cleanmessaginglite.ui.ThemeManager;
import com.teldazo.cleanmessaginglite.ui.view.AvatarView;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Items and their count come from the base class's getItem and getRealmAdapter; this class adds
 * the row layout, the contact lookups and the actions on each row.
 */
public class ListAdapterS extends RealmRecyclerViewAdapter<DataSMS> {

    /**
     * Assigned only inside the card click handler, when building the editable dialog for a number
     * with no matching contact.
     */
    private LayoutInflater inflater;
    /**
     * Assigned only inside the card click handler, when building the read-only dialog for a number
     * that matches a contact.
     */
    private LayoutInflater inflater2;

    /**
     * Created in onCreateViewHolder and cast back from RecyclerView.ViewHolder in
     * onBindViewHolder.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        // Views of a single spam row
        public TextView textName;
        public TextView textDescription;
        public TextView textNumber;
        public ImageView imageBackground;
        public CardView card;
        public AvatarView mAvatarView;


        // Looks up each subview of the item row
        public CardViewHolder(View itemView) {
            super(itemView);

            card = (CardView) itemView.findViewById(R.id.card_view);
            textName = (TextView) itemView.findViewById(R.id.textName);
            textNumber = (TextView) itemView.findViewById(R.id.textNumber);
            textDescription = (TextView) itemView.findViewById(R.id.description);
            imageBackground = (ImageView) itemView.findViewById(R.id.account_background);
            mAvatarView = (AvatarView) itemView.findViewById(R.id.avatar_view);

        }
    }

    /**
     * Used for contact queries, starting activities, dialogs and snackbars; showMessage casts it
     * to Activity, so it must be an Activity context whenever a message is shown.
     */
    final Context context;
    /**
     * Overwritten on every bind from RealmController.getInstance(); checkthredid and the edit
     * dialog's SAVE and WhiteList buttons query and write through it.
     */
    private Realm realm;

    /**
     * Only stores the context; until the base class holds a realm adapter, getItemCount returns 0.
     */
    public ListAdapterS(Context context) {
        this.context = context;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_list_spam, parent, false);
        // The view is inflated against the parent for layout params but not attached (false),
        // since RecyclerView attaches it itself.
        return new CardViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Refreshes the shared realm field, which checkthredid and the dialog buttons later read.
        realm = RealmController.getInstance().getRealm();
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final DataSMS entry = getItem(position);

        CardViewHolder vh = (CardViewHolder) holder;

        // The description view shows the record's numeric id; the empty-string concatenation turns
        // the long into text.
        vh.textDescription.setText(entry.getId() + "");

        // Clears any photo left by the previous record this recycled holder showed, before one of
        // the branches below sets the avatar again.
        vh.mAvatarView.setImageDrawable(null);
        // Plus signs are stripped from the shown name, e.g. "+15550100" is shown as "15550100";
        // ContactName below may replace it with a contact's display name.
        vh.textName.setText(entry.getName().replace("+", ""));
        vh.textNumber.setText(entry.getNumber());

        // Picks one of three sources: the stored contact id when positive, otherwise a contacts
        // lookup by number, otherwise only the record's own name for the avatar.
        if (entry.getContactid() > 0) {
            // ContactName and ContactNumbers change the text only when the contacts provider
            // returns data, so the record's own name and number stay when it does not.
            ContactName(vh.textName, entry.getContactid());
            ContactNumbers(vh.textNumber, entry.getContactid());
            // photo is called twice here, and each call opens and decodes the contact photo again.
            if (photo(String.valueOf(entry.getContactid()), context) != null) {
                vh.mAvatarView.setImageBitmap(photo(String.valueOf(entry.getContactid()), context));
            } else {
                vh.mAvatarView.setContactName(entry.getName().replace("+", ""));
            }

        } else if (!getContactId(context, entry.getNumber()).isEmpty()) {
            // Each getContactId call runs a new PhoneLookup query; the branch is reached only when
            // it returned a non-empty id, so parsing it as a long succeeds.
            ContactName(vh.textName, Long.parseLong(getContactId(context, entry.getNumber())));
            ContactNumbers(vh.textNumber, Long.parseLong(getContactId(context, entry.getNumber())));
            if (photo(getContactId(context, entry.getNumber()), context) != null) {
                vh.mAvatarView.setImageBitmap(photo(getContactId(context, entry.getNumber()), context));
            } else {
                vh.mAvatarView.setContactName(entry.getName().replace("+", ""));
            }
        } else {
            vh.mAvatarView.setContactName(entry.getName().replace("+", ""));
        }

        // With a stored contact id the avatar always opens that contact; otherwise the decision is
        // made at click time, so a contact added after binding is found on the next tap.
        if (entry.getContactid() > 0) {
            vh.mAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the contact's page from the Contacts URI with the id appended, e.g. id
                    // 42 gives .../contacts/42.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(entry.getContactid()));
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            });
        }else {
            vh.mAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContactId(context, entry.getNumber()).isEmpty()) {
                        // No contact matches the number, so the insert-contact screen opens,
                        // prefilled with the record's name and number.
                        addAsContactConfirmed(context, entry);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                getContactId(context, entry.getNumber()));
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                }
            });
        }

        // Long press deletes the record from the spam list, refreshes the list and reports the
        // removal in a snackbar.
        vh.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The thread id is looked up from the record's number before the record is
                // deleted; 0 means no matching thread was found.
                long threadid = checkthredid(entry.getNumber());

                // The name is read here, before the record is deleted, and used in the snackbar
                // text.
                final String title = entry.getName();

                // Uses a separate local Realm from RealmController.with(context), refreshed so the
                // query sees the latest committed data.
                Realm realm = RealmController.with(context).getRealm();
                realm.refresh();

                RealmResults<DataSMS> contacts2 = realm.where(DataSMS.class)
                        .equalTo("id", entry.getId())
                        .findAll();
                realm.beginTransaction();
                // Deletes the first record with this id inside the transaction; the query is
                // expected to find at least one record.
                contacts2.remove(0);
                realm.commitTransaction();
                notifyDataSetChanged();

                // The two local broadcasts go only to receivers registered in this app process,
                // and only when a thread for the number exists.
                if (threadid > 0) {
                    Intent intent = new Intent("Receiver1");
                    LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
                    broadcaster.sendBroadcast(intent);

                    Intent intent2 = new Intent("Receiver2");
                    LocalBroadcastManager broadcaster2 = LocalBroadcastManager.getInstance(context);
                    broadcaster2.sendBroadcast(intent2);
                }

                showMessage(context, title + " is removed from Spamlist");

                // Called after the deletion has been committed, so the updated data is already in
                // Realm.
                HomeList.UpdateList(context);

                // The long press is consumed, so no click runs on the removed record afterwards.
                return true;
            }
        });

        // Which dialog opens is decided at click time by whether the number currently matches a
        // contact.
        vh.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No matching contact: shows an editable dialog with SAVE, cancel and WhiteList
                // buttons.
                if (getContactId(context, entry.getNumber()).isEmpty()) {
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with a null parent because the dialog, not a view group, holds this
                    // layout.
                    View layout = inflater.inflate(R.layout.add_spam,
                            null);

                    final EditText editName = (EditText) layout.findViewById(R.id.title);
                    final EditText editNumber = (EditText) layout.findViewById(R.id.number);
                    final EditText editType = (EditText) layout.findViewById(R.id.type);
                    // The record id is kept in an editable field of the dialog and parsed back by
                    // SAVE and WhiteList.
                    final EditText tvid = (EditText) layout.findViewById(R.id.id);

                    editName.setText(entry.getName());
                    editNumber.setText(entry.getNumber());
                    editType.setText(entry.getType());
                    tvid.setText(entry.getId() + "");


                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setView(layout)
                            .setTitle("Edit Spam")
                            .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // SAVE writes nothing unless the name or the number changed;
                                    // an edit of only the type field is not stored.
                                    if (!editName.getText().toString().equals(entry.getName()) || !editNumber.getText().toString().equals(entry.getNumber())) {

                                        // Queries go through the realm field set on the last bind,
                                        // not a fresh instance.
                                        RealmResults<DataSMS> namerealm = realm.where(DataSMS.class)
                                                .equalTo("name", editName.getText().toString(), Case.INSENSITIVE)
                                                .findAll();

                                        // A new number counts as taken if it matches either the
                                        // number or the renumber field, ignoring case.
                                        RealmResults<DataSMS> numberrealm = realm.where(DataSMS.class)
                                                .equalTo("number", editNumber.getText().toString(), Case.INSENSITIVE)
                                                .or()
                                                .equalTo("renumber", editNumber.getText().toString(), Case.INSENSITIVE)
                                                .findAll();

                                        // Example: renaming "Promo" to "Ads" while another record
                                        // is named "ads" gives size1 = 1 with a changed name, so
                                        // the save is refused.
                                        int size1 = namerealm.size();
                                        int size2 = numberrealm.size();

                                        // Saves only if each changed field, name or number, is not
                                        // already used by any record.
                                        if ((size1 == 0 || editName.getText().toString().equals(entry.getName())) && (size2 == 0 || editNumber.getText().toString().equals(entry.getNumber()))) {
                                            DataSMS data = new DataSMS();
                                            // The id comes from the hidden field filled with
                                            // entry.getId(), so copyToRealmOrUpdate overwrites this
                                            // record rather than adding one. Parsing fails if that
                                            // field is edited to a non-number.
                                            data.setId(Long.parseLong(tvid.getText().toString()));
                                            data.setNumber(editNumber.getText().toString());
                                            data.setName(editName.getText().toString());
                                            data.setType(editType.getText().toString());
                                            // copyToRealmOrUpdate replaces the whole object, so the
                                            // fields not edited here are carried over.
                                            data.setThreadid(entry.getThreadid());
                                            data.setContactid(entry.getContactid());
                                            // renumber holds the number without dashes, spaces and
                                            // plus, e.g. "+1 555-0100" becomes "15550100".
                                            data.setRenumber(editNumber.getText().toString().replaceAll("-", "").replaceAll(" ", "").replace("+", ""));
                                            data.setDescription(entry.getDescription());
                                            realm.beginTransaction();
                                            realm.copyToRealmOrUpdate(data);
                                            realm.commitTransaction();
                                            // The dialog is not dismissed explicitly; an
                                            // AlertDialog button closes the dialog after its
                                            // listener runs.
                                            notifyDataSetChanged();
                                        } else {
                                            showMessage(context, "Exist Name or Number");
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setNeutralButton("WhiteList", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    // The thread lookup here uses the number as edited in the
                                    // dialog, not the stored one.
                                    long threadid = checkthredid(editNumber.getText().toString());
                                    DataSMS data = new DataSMS();
                                    data.setId(Long.parseLong(tvid.getText().toString()));
                                    data.setNumber(editNumber.getText().toString());
                                    data.setName(editName.getText().toString());
                                    // The type is set to "c" whatever the type field holds.
                                    data.setType("c");
                                    data.setContactid(entry.getContactid());
                                    data.setRenumber(editNumber.getText().toString().replaceAll("-", "").replaceAll(" ", "").replace("+", ""));
                                    data.setDescription(entry.getDescription());

                                    // Only when a thread is found is setThreadid called (with 0);
                                    // otherwise the thread id is whatever a new DataSMS holds, not
                                    // entry's value.
                                    if (threadid > 0) {
                                        data.setThreadid(0);
                                    }
                                    realm.beginTransaction();
                                    realm.copyToRealmOrUpdate(data);
                                    realm.commitTransaction();
                                    notifyDataSetChanged();
                                    dialog.dismiss();

                                    // "Receiver3" is always sent after whitelisting; "Receiver1"
                                    // and "Receiver2" follow only when a thread was found.
                                    Intent intent = new Intent("Receiver3");
                                    LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
                                    broadcaster.sendBroadcast(intent);

                                    if (threadid > 0) {
                                        Intent intent2 = new Intent("Receiver1");
                                        LocalBroadcastManager broadcaster2 = LocalBroadcastManager.getInstance(context);
                                        broadcaster2.sendBroadcast(intent2);

                                        Intent intent3 = new Intent("Receiver2");
                                        LocalBroadcastManager broadcaster3 = LocalBroadcastManager.getInstance(context);
                                        broadcaster3.sendBroadcast(intent3);
                                    }

                                    HomeList.UpdateList(context);
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // Matching contact: the row layout is reused as read-only dialog content
                    // showing the contact's name, first number and photo.
                    inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout2 = inflater2.inflate(R.layout.row_list_spam,
                            null);

                    TextView textName = (TextView) layout2.findViewById(R.id.textName);
                    TextView textNumber = (TextView) layout2.findViewById(R.id.textNumber);

                    AvatarView mContactPhotoView = (AvatarView) layout2.findViewById(R.id.avatar_view);

                    // This branch runs only when getContactId returned a non-empty id, so the parse
                    // succeeds.
                    ContactName(textName, Long.parseLong(getContactId(context, entry.getNumber())));

                    ContactNumbers(textNumber, Long.parseLong(getContactId(context, entry.getNumber())));

                    if (photo(getContactId(context, entry.getNumber()), context) != null) {
                        mContactPhotoView.setImageBitmap(photo(getContactId(context, entry.getNumber()), context));
                    } else {
                        // getContactName returns null when no contact has that id.
                        mContactPhotoView.setContactName(getContactName(getContactId(context, entry.getNumber()), context));
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(layout2)
                            .setTitle("Edit Spam")
                            .setPositiveButton("Not Spam", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    // Here the thread lookup uses the record's renumber, while the
                                    // long press uses its number.
                                    long threadid = checkthredid(entry.getRenumber());

                                    // Same deletion as the long press, but without a snackbar or
                                    // HomeList.UpdateList.
                                    Realm realm = RealmController.with(context).getRealm();
                                    realm.refresh();

                                    RealmResults<DataSMS> contacts2 = realm.where(DataSMS.class)
                                            .equalTo("id", entry.getId())
                                            .findAll();
                                    realm.beginTransaction();
                                    contacts2.remove(0);
                                    realm.commitTransaction();
                                    notifyDataSetChanged();

                                    dialog.dismiss();

                                    if (threadid > 0) {

                                        Intent intent = new Intent("Receiver1");
                                        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
                                        broadcaster.sendBroadcast(intent);

                                        Intent intent2 = new Intent("Receiver2");
                                        LocalBroadcastManager broadcaster2 = LocalBroadcastManager.getInstance(context);
                                        broadcaster2.sendBroadcast(intent2);

                                    }
                                }
                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
            }
        });

    }

    /**
     * Shows a three-second snackbar on the Activity window's root view; the cast fails if mContext
     * is not an Activity.
     */
    public void showMessage(Context mContext, String s) {
        Snackbar snackBar = Snackbar.with(mContext)
                .type(getSnackBarType())
                .text(s)
                .duration(3000)
                .actionColor(ThemeManager.getColor());
        snackBar.show((ViewGroup) ((Activity) mContext).getWindow().getDecorView().getRootView());
    }

    /**
     * Uses reflection to set maxLines to 3 and maxHeight to 112 on the MULTI_LINE enum constant.
     * As enum constants are shared, the change holds wherever MULTI_LINE is used. On any
     * reflection failure the trace is printed and the unchanged constant is returned.
     */
    public SnackbarType getSnackBarType() {
        SnackbarType mSnackBarType = SnackbarType.MULTI_LINE;
        try {
            Field maxLines = SnackbarType.class.getDeclaredField("maxLines");
            maxLines.setAccessible(true);
            maxLines.setInt(mSnackBarType, 3);
            Field maxHeight = SnackbarType.class.getDeclaredField("maxHeight");
            maxHeight.setAccessible(true);
            maxHeight.setInt(mSnackBarType, 112);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mSnackBarType;
    }

    /**
     * Returns the id of a DataThread whose number or renumber contains the cleaned number or its
     * tail, or 0 when none has a positive id.
     */
    public long checkthredid(String addressfrom) {
        long Ethreadid = 0;

        // Example: "+1 555-0100" becomes "15550100" (8 digits), so subnumber is the last seven,
        // "5550100".
        String number = addressfrom.replaceAll("-", "").replaceAll(" ", "").replace("+", "");
        String subnumber;
        // Numbers under 6 digits are used whole; at exactly 6, substring(max(0, -1)) also keeps
        // the whole number.
        if (number.length() < 6) {
            subnumber = number;
        } else {
            subnumber = number.substring(Math.max(0, number.length() - 7));
        }

        // Matching uses contains, so a short subnumber can match longer numbers that merely
        // include it.
        RealmResults<DataThread> contacts = realm.where(DataThread.class)
                .contains("number", number, Case.INSENSITIVE)
                .or()
                .contains("number", subnumber, Case.INSENSITIVE)
                .or()
                .contains("renumber", number, Case.INSENSITIVE)
                .or()
                .contains("renumber", subnumber, Case.INSENSITIVE)
                .findAll();

        int size = contacts.size();

        if (size > 0) {

            for (int x = 0; x < size; x++) {
                DataThread datarealm = contacts.get(x);
                // Records with an id of 0 or less are skipped; the first positive id in result
                // order wins.
                if (datarealm.getId() > 0) {
                    Ethreadid = datarealm.getId();
                    break;
                }
            }
        }

        return Ethreadid;
    }

    /**
     * Looks up the display name for a contact id; returns null when no row matches.
     */
    public String getContactName(String contactId, Context context) {
        String name = null;
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts._ID + " = ?",
                new String[]{String.valueOf(contactId)},
                null);

        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }
        cursor.close();
        return name;
    }


    /**
     * Returns the contact's photo decoded as a Bitmap, or null when there is no photo or decoding
     * fails; Long.valueOf throws NumberFormatException if id is not a number.
     */
    public Bitmap photo(String id, Context context) {
        Bitmap photo = null;
        try {

            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(id)));

            // openContactPhotoInputStream gives null for a contact without a photo, so decoding is
            // skipped.
            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
            }

            if (inputStream != null)
                inputStream.close();
        } catch (IOException e) {
            // Only IOException is caught here, so any other exception reaches the caller.
            e.printStackTrace();
        }
        return photo;

    }

    /**
     * Collects every non-blank phone number stored for the contact and shows the first in
     * textView; the view is left as it was when none is found.
     */
    private ArrayList<String> ContactNumbers(TextView textView, long contactId) {
        ArrayList<String> phoneNum = new ArrayList<String>();
        String number = "";
        final Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                        + " = ?"
                , new String[]{"" + contactId}, null);


        // The cursor starts before the first row, so moveToNext visits every row, including the
        // first.
        if (cursor.getCount() >= 1) {
            while (cursor.moveToNext()) {
                number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (number != null && number.trim().length() > 0) {
                    phoneNum.add(number);
                }
            }
        }
        cursor.close();

        if (phoneNum.size() > 0) {
            textView.setText(phoneNum.get(0));
        }
        return phoneNum;
    }

    /**
     * Sets textView to the contact's display name; when none is found the existing text stays.
     */
    private void ContactName(TextView textView, long contactId) {
        String name = null;
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts._ID + " = ?",
                new String[]{String.valueOf(contactId)},
                null);

        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }
        cursor.close();

        if (name != null) {
            textView.setText(name);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until the base class has a realm adapter, so an empty list is drawn rather
        // than failing.
        return (getRealmAdapter() != null) ? getRealmAdapter().getCount() : 0;
    }

    /**
     * Opens the system insert-contact screen prefilled with the record's name and phone number;
     * nothing is saved unless the user confirms there.
     */
    public static void addAsContactConfirmed(final Context context, final DataSMS person) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, person.getName());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, person.getNumber());
        context.startActivity(intent);
    }

    /**
     * Finds a contact id for a phone number through PhoneLookup; returns an empty string when
     * nothing matches, which callers test with isEmpty.
     */
    public String getContactId(Context context, final String phoneNumber) {
        ContentResolver mResolver = context.getContentResolver();
        String contactId = "";
        String[] projection = new String[]{
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID,
        };

        // The number is URI-encoded so characters such as "+" and spaces survive as one path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));

        Cursor c = mResolver.query(uri, projection, null, null, null);
        if (c.moveToFirst()) {
            // The loop keeps overwriting contactId, so with several matches the last row's id is
            // returned.
            do {
                contactId = c.getString(c
                        .getColumnIndex(ContactsContract.PhoneLookup._ID));
            } while (c.moveToNext());
        }
        c.close();
        return contactId;
    }

}
