/*
 * Shows stored DataSMS records as cards in a RecyclerView and lets the user remove, edit or
 * re-type each one. onBindViewHolder fills a card from its record, replaces the stored name,
 * number and avatar with phone-book data when the record has a contact id, and wires three
 * gestures: a long press deletes the record, and a tap opens a dialog whose SAVE button rewrites
 * the record and whose SPAM button rewrites it with type "b". Writes go through Realm instances
 * from RealmController. The realm field is set on each bind and is what the dialog buttons and
 * checkthredid query, so a bind must have run before they are used. After a change the adapter is
 * notified, local broadcasts are sent and HomeList.UpdateList refreshes the home list.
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

public class ListAdapterW extends RealmRecyclerViewAdapter<DataSMS> {
    /**
     * Used for content queries, dialogs, starting the contact viewer and broadcasts; showMessage
     * casts it to Activity, so it must be an Activity context.
     */
    final Context context;

    /**
     * Looks up the row's views once per inflated list_row, so binding a recycled row does no view
     * lookups.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView textName;
        public TextView textNumber;
        public TextView textDescription;
        public ImageView imageBackground;
        public AvatarView mAvatarView;

        public CardViewHolder(View itemView) {
            super(itemView);
            card = (CardView)itemView.findViewById(R.id.card);
            textName = (TextView) itemView.findViewById(R.id.textName);
            textNumber = (TextView) itemView.findViewById(R.id.textNumber);
            textDescription = (TextView) itemView.findViewById(R.id.textDescription);
            imageBackground = (ImageView) itemView.findViewById(R.id.imageBackground);
            mAvatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
        }
    }

    public ListAdapterW(Context context) {
        this.context = context;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still gives the row its layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
        return new CardViewHolder(v);
    }

    /**
     * Reused by every card's tap handler to inflate the edit dialog layout.
     */
    private LayoutInflater inflater;
    /**
     * Reassigned on every bind, so it holds whatever instance RealmController returned on the
     * latest bind; the dialog buttons and checkthredid read it later.
     */
    private Realm realm;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        realm = RealmController.getInstance().getRealm();

        final DataSMS entry = getItem(position);

        final CardViewHolder holder = (CardViewHolder) viewHolder;

        // The description view shows the record's thread id, turned into text by concatenating an
        // empty string.
        holder.textDescription.setText(entry.getThreadid() + "");
        // Cleared first because holders are recycled; a row that only sets a contact name would
        // otherwise keep the previous row's photo.
        holder.mAvatarView.setImageDrawable(null);
        // The '+' is stripped from the stored name, so a name stored as "+123" shows as "123".
        holder.textName.setText(entry.getName().replace("+",""));
        holder.textNumber.setText(entry.getNumber());

        // A positive contact id links the record to a phone-book entry: the name and number just
        // set are overwritten by the contact's display name and first phone number, and the
        // contact's photo is used when one exists, otherwise the avatar is drawn from the stored
        // name.
        if(entry.getContactid() > 0){
            ContactName(holder.textName, entry.getContactid());
            ContactNumbers(holder.textNumber, entry.getContactid());
            Bitmap bitmap = photo(String.valueOf(entry.getContactid()), context);
            if(bitmap!= null){
                holder.mAvatarView.setImageBitmap(bitmap);
            }else{
                holder.mAvatarView.setContactName(entry.getName().replace("+", ""));
            }
        }else{
            holder.mAvatarView.setContactName(entry.getName().replace("+", ""));
        }

        // Only linked records open the contact when the avatar is tapped; other rows get a null
        // listener so a recycled holder doesn't keep the previous row's handler.
        if (entry.getContactid() > 0) {
            holder.mAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent viewContact = new Intent(Intent.ACTION_VIEW);
                    // The contact URI is Contacts.CONTENT_URI with the contact id appended, opened
                    // with ACTION_VIEW.
                    final Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(entry.getContactid()));
                    viewContact.setData(lookupUri);
                    context.startActivity(viewContact);
                }
            });
        } else {
            holder.mAvatarView.setOnClickListener(null);
        }

        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The thread lookup has to run before the delete, while the entry's fields can still
                // be read from the record.
                long threadid =  checkthredid(entry.getNumber());
                String title = entry.getName();
                Realm realm = RealmController.with(context).getRealm();
                // refresh brings this Realm up to date with other writes before the record is
                // queried.
                realm.refresh();
                // The id query returns the stored record, and remove(0) deletes it inside the
                // transaction; it needs the record to still be stored, since remove(0) takes the
                // first result.
                final RealmResults<DataSMS> contacts = realm.where(DataSMS.class).equalTo("id", entry.getId()).findAll();
                realm.beginTransaction();
                contacts.remove(0);
                realm.commitTransaction();
                notifyDataSetChanged();
                showMessage(context,title + " is removed from Whitelist");
                // The two thread-list broadcasts go out only when checkthredid found a thread for
                // the number.
                if(threadid > 0){
                    Intent intent = new Intent("Receiver1");
                    LocalBroadcastManager broadcaster1 = LocalBroadcastManager.getInstance(context);
                    broadcaster1.sendBroadcast(intent);
                    Intent intent2 = new Intent("Receiver2");
                    LocalBroadcastManager broadcaster2 = LocalBroadcastManager.getInstance(context);
                    broadcaster2.sendBroadcast(intent2);
                }
                HomeList.UpdateList(context);
                // The long press is consumed, so no click runs on the removed record afterwards.
                return true;
            }
        });

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.layout_add_edit, null);

                // The dialog fields are prefilled from the record; tvid carries the record's id so
                // the buttons can rewrite the same record.
                final EditText editName = (EditText) v.findViewById(R.id.title);
                final EditText editNumber = (EditText) v.findViewById(R.id.author);
                final EditText editType = (EditText) v.findViewById(R.id.genre);
                final EditText tvid = (EditText) v.findViewById(R.id.tvid);

                editName.setText(entry.getName());
                editNumber.setText(entry.getNumber());
                tvid.setText(entry.getId() + "");
                editType.setText(entry.getType());
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog layout
                builder.setView(v)
                        .setTitle("Edit WhiteList")
                        // Add action buttons
                        .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Nothing is written unless the name or the number differs from
                                // the record's, so a dialog where only the type was changed leaves
                                // the record as it was.
                                if (!editName.getText().toString().equals(entry.getName()) || !editNumber.getText().toString().equals(entry.getNumber())) {
                                    // Duplicates are looked up case-insensitively: the new name
                                    // against every stored name, the new number against both
                                    // number and renumber.
                                    RealmResults<DataSMS> namerealm = realm.where(DataSMS.class).equalTo("name", editName.getText().toString(), Case.INSENSITIVE).findAll();
                                    RealmResults<DataSMS> numberrealm = realm.where(DataSMS.class).equalTo("number", editNumber.getText().toString(), Case.INSENSITIVE).or().equalTo("renumber", editNumber.getText().toString(), Case.INSENSITIVE).findAll();

                                    // Example: if only the number is changed and another record
                                    // already has it, size2 is at least 1 and the number differs
                                    // from the record's, so the save is refused; a changed name
                                    // that no record uses gives size 0 and passes.
                                    int size = namerealm.size();
                                    int size2 = numberrealm.size();

                                    // The save goes through only if each edited field is unused.
                                    if ((size == 0 || editName.getText().toString().equals(entry.getName()))
                                            && (size2 == 0 || editNumber.getText().toString().equals(entry.getNumber()))) {
                                        DataSMS data = new DataSMS();
                                        // The id comes from the hidden tvid field, so
                                        // copyToRealmOrUpdate overwrites this same record instead
                                        // of adding one; the fields not edited here are carried
                                        // over.
                                        data.setId(Long.parseLong(tvid.getText().toString()));

                                        data.setNumber(editNumber.getText().toString());
                                        data.setName(editName.getText().toString());
                                        data.setType(editType.getText().toString());
                                        data.setThreadid(entry.getThreadid());
                                        data.setContactid(entry.getContactid());
                                        // renumber is the number with '-', spaces and '+' removed,
                                        // so "+1 555-0100" becomes "15550100", the same
                                        // normalisation checkthredid applies.
                                        data.setRenumber(editNumber.getText().toString().replaceAll("-", "").replaceAll(" ", "").replace("+", ""));
                                        data.setDescription(entry.getDescription());

                                        // Runs on the realm field set at the latest bind.
                                        realm.beginTransaction();
                                        realm.copyToRealmOrUpdate(data);
                                        realm.commitTransaction();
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
                        .setNeutralButton("SPAM", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The thread is looked up from the number as typed, so an edited
                                // number can tie the record to a different thread.
                                long threadid =  checkthredid(editNumber.getText().toString());
                                    DataSMS data = new DataSMS();
                                    // The same id makes copyToRealmOrUpdate overwrite the record;
                                    // unlike SAVE, the old thread id is not carried over and is
                                    // set only when the lookup finds a thread.
                                    data.setId(Long.parseLong(tvid.getText().toString()));

                                    data.setNumber(editNumber.getText().toString());
                                    data.setName(editName.getText().toString());
                                    data.setType("b");
                                    data.setContactid(entry.getContactid());
                                    data.setRenumber(editNumber.getText().toString().replaceAll("-", "").replaceAll(" ", "").replace("+", ""));
                                    data.setDescription(entry.getDescription());

                                    if(threadid > 0){
                                        data.setThreadid(threadid);
                                    }

                                    realm.beginTransaction();
                                    realm.copyToRealmOrUpdate(data);
                                    realm.commitTransaction();
                                    notifyDataSetChanged();
                                    dialog.dismiss();

                                    // Receiver4 is broadcast on every SPAM press; Receiver1 and
                                    // Receiver2 only when a thread matched.
                                    Intent intent3 = new Intent("Receiver4");
                                    LocalBroadcastManager broadcaster3 = LocalBroadcastManager.getInstance(context);
                                    broadcaster3.sendBroadcast(intent3);
                                    if(threadid > 0){
                                        Intent intent = new Intent("Receiver1");
                                        LocalBroadcastManager broadcaster1 = LocalBroadcastManager.getInstance(context);
                                        broadcaster1.sendBroadcast(intent);
                                        Intent intent2 = new Intent("Receiver2");
                                        LocalBroadcastManager broadcaster2 = LocalBroadcastManager.getInstance(context);
                                        broadcaster2.sendBroadcast(intent2);
                                    }
                                HomeList.UpdateList(context);
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Shows a three-second snackbar on the activity's root view with the theme's action color;
     * mContext must be an Activity because of the cast.
     */
    public void showMessage(Context mContext, String message) {
        Snackbar snackBar = Snackbar.with(mContext)
                .type(getSnackBarType())
                .text(message)
                .duration(3000)
                .actionColor(ThemeManager.getColor());
        snackBar.show((ViewGroup) ((Activity) mContext).getWindow().getDecorView().getRootView());
    }

    /**
     * Returns MULTI_LINE after setting its private maxLines to 3 and maxHeight to 112 through
     * reflection; enum constants are shared, so the change holds for every later use of
     * MULTI_LINE. If a field can't be found or set, the exception is printed and MULTI_LINE is
     * returned as it stands.
     */
    public SnackbarType getSnackBarType() {
        SnackbarType type = SnackbarType.MULTI_LINE;

        try {
            Field fmaxLines = SnackbarType.class.getDeclaredField("maxLines");
            fmaxLines.setAccessible(true);
            fmaxLines.setInt(type, 3);

            Field fmaxHeight = SnackbarType.class.getDeclaredField("maxHeight");
            fmaxHeight.setAccessible(true);
            fmaxHeight.setInt(type, 112);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return type;
    }

    /**
     * Returns the id of the first DataThread whose number or renumber contains the normalised
     * number or its last seven digits, or 0 when no match has a positive id.
     */
    public long checkthredid(String num){
        long Ethreadid = 0;
        String mNumber = num.replaceAll("-", "");
        mNumber = mNumber.replaceAll(" ", "");
        mNumber = mNumber.replace("+","");
        String mnumber = mNumber;
        // Only numbers of six or more digits are cut down, and a six-digit one stays whole because
        // the start index is clamped at 0; "15550100" (8 digits) gives substring(1), which is
        // "5550100".
        if (mNumber.length() >= 6) {
            mnumber = mNumber.substring(Math.max(0,mNumber.length()-7));
        }

        // Containment instead of equality lets stored numbers that carry a country code or prefix
        // still match the shorter suffix.
        final RealmResults<DataThread> contacts = realm.where(DataThread.class).contains("number",mNumber, Case.INSENSITIVE).or().contains("number", mnumber, Case.INSENSITIVE)
                .or().contains("renumber",mNumber, Case.INSENSITIVE).or().contains("renumber", mnumber, Case.INSENSITIVE)

                .findAll();
        int size = contacts.size();
        if(size > 0){
            for (int i = 0; i < size; i++) {
                DataThread datarealm = contacts.get(i);
                // Threads with an id of 0 or less are skipped; the loop stops at the first
                // positive id.
                if(datarealm.getId() > 0 ){
                    Ethreadid = datarealm.getId();
                    break;
                }
            }
        }

        return Ethreadid;
    }

    /**
     * Opens the contact's photo stream through the contacts provider and decodes it; returns null
     * when the contact has no photo or reading fails. id must parse as a long.
     */
    public Bitmap photo(String id, Context context) {
        Bitmap photo = null;
        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(id)));
            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
            }
            if (inputStream != null)
                inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photo;
    }
    /**
     * Collects the contact's non-blank phone numbers from the Phone data table and shows the first
     * one; if there are none, textView keeps what it had. The returned list is not used by
     * onBindViewHolder.
     */
    private ArrayList<String> ContactNumbers(TextView textView, long contact) {
        ArrayList<String> phoneNum = new ArrayList<String>();
        ContentResolver cr = context.getContentResolver();
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{"" + contact}, null);
        if (pCur.getCount() >= 1) {
            while (pCur.moveToNext()) {
                String phone = pCur
                        .getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone
                                .DATA1));
                if (phone != null && phone.trim().length() > 0) {
                    phoneNum.add(phone);
                }

            }
        }
        pCur.close();
        if (!phoneNum.isEmpty()) {
            textView.setText(phoneNum.get(0));
        }

        return phoneNum;
    }

    /**
     * Reads the contact's display name; when no contact row matches, name stays null and the text
     * view is set to null, clearing the stored name shown before.
     */
    private void ContactName(TextView textView, long contact) {

        String name = null;
        ContentResolver cr = context.getContentResolver();
        Cursor pCur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts._ID + " = ?",
                new String[]{String.valueOf(contact)}, null);
        if (pCur.moveToFirst()) {
            name = pCur.getString(pCur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

        }
        pCur.close();
        textView.setText(name);
    }

    @Override
    public int getItemCount() {
        // Zero until a RealmModelAdapter has been attached through setRealmAdapter; after that the
        // count comes from it.
        return getRealmAdapter() != null ? getRealmAdapter().getCount() : 0;
    }
}
