package com.teldazo.cleanmessaginglite.ui.base;

import android.content.Context;
import android.support.v4.app.Fragment;

public class QKFragment extends Fragment {
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
}
