/*
 * A click handler that sends command 0xbbe with the string arguments "1", "0" and the current Unix
 * time in seconds.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;

import java.util.ArrayList;

class RecordSyncClickListener implements View.OnClickListener {
    final RecordFragment fragment;

    RecordSyncClickListener(RecordFragment recordFragment) {
        fragment = recordFragment;
    }

    @Override
    public void onClick(View view) {
        ArrayList arrayList = NativeCallDispatcher.getInstance().getParamsList();
        arrayList.add("1");
        arrayList.add("0");
        // Dividing milliseconds by 1000 gives whole seconds, so 1700000000123 ms becomes
        // "1700000000".
        arrayList.add(((int) (System.currentTimeMillis() / (long) 1000))+"");
        NativeCallDispatcher.getInstance().invokeNative(fragment.activity, 0xbbe, arrayList);
    }
}
