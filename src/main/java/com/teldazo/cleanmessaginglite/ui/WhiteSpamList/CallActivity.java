package com.teldazo.cleanmessaginglite.ui.WhiteSpamList;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the numbers of the call log, latest first; a tap returns the number.
 */
public class CallActivity extends ListActivity {
    public static final String RESULT_NUMBER = "number";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> numbers = new ArrayList<>();
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER},
                null, null, CallLog.Calls.DATE + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null && !numbers.contains(cursor.getString(0))) {
                    numbers.add(cursor.getString(0));
                }
            }
            cursor.close();
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, numbers));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra(RESULT_NUMBER, (String) list.getItemAtPosition(position)));
        finish();
    }
}
