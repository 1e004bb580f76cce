/*
 * Wraps an Android Dialog over the dialog_clean_tip layout with a title, a message and a positive
 * button, configured through chained setters that each return this. build must run first, since
 * every setter and show use views it looks up. activity and dialog are package-private so
 * CleanTipClickListener can reach them when a click should close the window.
 */
package com.quadanex.cleanrobot.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.CommonUtil;

public class CleanTipDialog {

    Activity activity;
    private TextView titleView;
    private LinearLayout layoutBg;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;
    private EditText editText;
    Dialog dialog;
    private boolean needsCheck = true;

    public CleanTipDialog(Activity activity){
        this.activity = activity;
    }

    public CleanTipDialog build(){
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_clean_tip,null);
        layoutBg = view.findViewById(R.id.layout_bg);
        titleView = view.findViewById(R.id.dialog_text_title);
        messageView = view.findViewById(R.id.dialog_text_message);
        negativeButton = view.findViewById(R.id.dialog_negative_button);
        positiveButton = view.findViewById(R.id.dialog_positive_button);
        editText = view.findViewById(R.id.dialog_edit_text);
        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        // Cancelable stays at the Dialog default of true, so a back press can close this dialog,
        // unlike the pop dialogs.
        dialog.setContentView(view);
        int width = (int) activity.getResources().getDimensionPixelOffset(R.dimen.dialog_clean_tip_width);
        // LinearLayout's WRAP_CONTENT equals FrameLayout's, both coming from
        // ViewGroup.LayoutParams, so the height still wraps content under the fixed width.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutBg.setLayoutParams(layoutParams);
        return this;
    }

    public void show() {
        if (activity != null && !activity.isFinishing()) {
            if(!needsCheck
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && !CommonUtil.isActivityOnTop(activity.getClass().getSimpleName(), activity)){
                return;
            }
            dialog.show();
        }
    }

    public CleanTipDialog setTitle(String title) {
        // The title view is made visible every time a title is set, including an empty one.
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    public CleanTipDialog setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public CleanTipDialog setPositiveButton(String text, View.OnClickListener listener) {
        // The two-argument form closes the dialog on click; pass false to the three-argument form
        // to keep it open while the listener runs.
        return setPositiveButton(text, listener, true);
    }

    public CleanTipDialog setPositiveButton(String text, View.OnClickListener listener, boolean dismissOnClick) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new CleanTipClickListener(this, dismissOnClick, listener));
        return this;
    }


}
