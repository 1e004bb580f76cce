/*
 * A click handler for one history record. It sends command 0xbbe with "0" and the record's
 * position as string arguments, then clears and reloads the shared ImageLoadController.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.view.ImageLoadController;

import java.util.ArrayList;

class RecordDeleteClickListener implements View.OnClickListener {
    final int position;
    final RecordFragment fragment;

    RecordDeleteClickListener(RecordFragment recordFragment, int position) {
        fragment = recordFragment;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ArrayList arrayList = NativeCallDispatcher.getInstance().getParamsList();
        arrayList.add("0");
        // The position is fixed when the listener is built, so the listener made for index 3
        // always sends "3".
        arrayList.add(position+"");
        NativeCallDispatcher.getInstance().invokeNative(fragment.activity, 0xbbe, arrayList);
        ImageLoadController.getInstance().clear();
        ImageLoadController.getInstance().reload();
    }
}
