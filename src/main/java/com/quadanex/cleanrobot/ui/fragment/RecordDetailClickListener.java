/*
 * On click, sends command 3006 through NativeCallDispatcher for the fragment's activity. It passes
 * "0" and then the record id as a decimal string.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;

import java.util.ArrayList;

class RecordDetailClickListener implements View.OnClickListener {
    final RecordDetailFragment fragment;
    final long id;

    RecordDetailClickListener(RecordDetailFragment recordDetailFragment, long j) {
        this.fragment = recordDetailFragment;
        this.id = j;
    }

    @Override
    public void onClick(View view) {
        ArrayList<String> params = NativeCallDispatcher.getInstance().getParamsList();
        params.add("0");
        // The id is turned into text by concatenation; for example, 42 becomes "42".
        params.add(this.id + "");
        NativeCallDispatcher.getInstance().invokeNative(this.fragment.activity, 3006, params);
    }
}
