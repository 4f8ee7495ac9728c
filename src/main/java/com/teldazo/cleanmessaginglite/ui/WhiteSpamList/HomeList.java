package com.teldazo.cleanmessaginglite.ui.WhiteSpamList;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teldazo.cleanmessaginglite.R;
import com.teldazo.cleanmessaginglite.data.RealmController;
import com.teldazo.cleanmessaginglite.ui.base.QKFragment;

import java.util.ArrayList;

/**
 * The home screen: the white and spam lists with their entry counts, and the spam cards.
 */
public class HomeList extends QKFragment implements AdapterView.OnItemClickListener {
    private static HomeList sInstance;
    private ArrayAdapter<String> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        sInstance = this;
        UpdateList(getActivity());
        return list;
    }

    /**
     * Reads the counts again into the home rows.
     */
    public static void UpdateList(Context context) {
        if (sInstance == null) {
            return;
        }
        RealmController controller = RealmController.with(context);
        sInstance.mAdapter.clear();
        sInstance.mAdapter.add(context.getString(R.string.white_list) + " (" + controller.getWhiteList().size() + ")");
        sInstance.mAdapter.add(context.getString(R.string.spam_list) + " (" + controller.getSpamList().size() + ")");
        sInstance.mAdapter.add(context.getString(R.string.spam_cards));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Fragment screen = position == 0 ? new WhiteList() : position == 1 ? new SpamList() : new ListFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, screen).addToBackStack(null).commit();
    }
}
