/*
 * Builds a non-cancelable dialog that lists strings through a WifiListAdapter and has two buttons.
 * build() must run before any other method. The items list is held by reference and handed to the
 * adapter, so callers change it in place and call refresh() to redraw. Row taps and the negative
 * button dismiss the dialog before reaching the caller's listener, while the positive button only
 * forwards its click. The activity and dialog fields are package-visible for those listener
 * classes.
 */
package com.quadanex.cleanrobot.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.WifiListAdapter;
import com.quadanex.cleanrobot.util.CommonUtil;

import java.util.List;

//wifi列表对话框
public class WifiListDialog {
    Activity activity;
    Dialog dialog;
    private LinearLayout layout;
    private ListView listView;
    private WifiListAdapter adapter;
    private List<String> items;
    private Button positiveButton;
    private Button negativeButton;

    public WifiListDialog(Activity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
    }

    public void refresh() {
        // Redraws the rows from the shared items list. The adapter must already exist, so build()
        // must have run.
        adapter.notifyDataSetChanged();
    }

    public void show() {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // Unlike CommonDialog, this top-activity check on API 28 and later applies on every call,
        // because this dialog is always non-cancelable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!CommonUtil.isActivityOnTop(activity.getClass().getSimpleName(), activity)) {
                return;
            }
        }
        dialog.show();
    }

    public WifiListDialog build() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // 自定义对话框
        View itemView = inflater.inflate(R.layout.dialog_wifi_list, null);
        // 背景
        layout = (LinearLayout) itemView.findViewById(R.id.dialog_wifi_list_layout);
        listView = (ListView) itemView.findViewById(R.id.dialog_wifi_list_view);
        negativeButton = (Button) itemView.findViewById(R.id.dialog_negative_button);
        positiveButton = (Button) itemView.findViewById(R.id.dialog_positive_button);
        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        dialog.setContentView(itemView);
        // The back key cannot close it; through this class, only the negative button or a row tap
        // closes it.
        dialog.setCancelable(false);

        adapter = new WifiListAdapter(activity, items);
        listView.setAdapter(adapter);

        int dialogWidth = activity.getResources().getDimensionPixelOffset(R.dimen.dialog_width);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dialogWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public WifiListDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(new DismissItemClickListener(this, listener));
        return this;
    }

    public WifiListDialog setNegativeButton(View.OnClickListener listener) {
        negativeButton.setOnClickListener(new DismissClickListener2(this, listener));
        return this;
    }

    public WifiListDialog setPositiveButton(View.OnClickListener listener) {
        // Unlike the negative button, this click leaves the dialog open, so the listener has to
        // close it if that is wanted.
        this.positiveButton.setOnClickListener(new DelegatingClickListener(this, listener));
        return this;
    }
}
