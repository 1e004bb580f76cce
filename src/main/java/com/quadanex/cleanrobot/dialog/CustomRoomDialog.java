/*
 * Wraps an Android Dialog over the dialog_custom_room layout for entering a room name. build
 * inflates the layout, wires the negative button to close the dialog and sizes the layout; it must
 * run before show, dismiss, getInputText or setPositiveClickListener. The positive button only
 * forwards clicks, so closing after a positive click is left to the listener.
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
import android.widget.RelativeLayout;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.CommonUtil;

public class CustomRoomDialog {

    private Activity activity;
    private RelativeLayout layout;
    private EditText renameEdit;
    private Button negativeButton;
    private Button positiveButton;
    private Dialog dialog;
    private boolean needsCheck = true;

    public CustomRoomDialog(Activity activity){
        this.activity = activity;
    }

    public CustomRoomDialog build(){
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_custom_room,null);
        layout = view.findViewById(R.id.dialog_custom_layout);
        negativeButton = view.findViewById(R.id.dialog_negative_button);
        positiveButton = view.findViewById(R.id.dialog_positive_button);
        renameEdit = view.findViewById(R.id.dialog_custom_rename_edit);
        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        negativeButton.setOnClickListener(new CustomRoomCancelListener(this));
        // This dialog uses the dialog_width dimension rather than the clean-tip width used by the
        // pop dialogs.
        int width = (int) activity.getResources().getDimensionPixelOffset(R.dimen.dialog_width);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        return this;
    }

    public void dismiss() {
        if (activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    public String getInputText(){
        // Leading and trailing whitespace is removed, so a field holding only spaces returns an
        // empty string.
        return renameEdit.getText().toString().trim();
    }

    public void show() {
        // Nothing is shown for a null or finishing activity, or when needsCheck is false on P or
        // later and this activity is not on top.
        if (activity != null && !activity.isFinishing()) {
            if(!needsCheck
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && !CommonUtil.isActivityOnTop(activity.getClass().getSimpleName(), activity)){
                return;
            }
            dialog.show();
        }
    }

    public CustomRoomDialog setPositiveClickListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(new CustomRoomClickListener(this,listener));
        return this;
    }
}
