/*
 * Wraps an Android Dialog showing the dialog_alexa_pop layout with a positive button and a remind
 * checkbox. Callers construct it with an activity and must call build before any other method,
 * because show, dismiss, isShowing, isRemindChecked and setPositiveClickListener all use views and
 * the dialog created there. A click on the positive button dismisses the dialog before the
 * caller's listener runs.
 */
package com.quadanex.cleanrobot.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.CommonUtil;

public class AlexaPopDialog {

    private Activity activity;
    private LinearLayout clutteredRoomLayout;
    private Button positiveButton;
    private CheckBox remindCheckBox;
    private Dialog dialog;
    private boolean needsCheck = true;

    public AlexaPopDialog(Activity activity){
        this.activity = activity;
    }

    public AlexaPopDialog build(){
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_alexa_pop,null);
        clutteredRoomLayout = view.findViewById(R.id.dialog_cluttered_room_layout);
        positiveButton = view.findViewById(R.id.dialog_positive_button);
        remindCheckBox = view.findViewById(R.id.dialog_cluttered_room_remind_checkbox);
        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // Back presses and outside touches do not close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The fixed width from dialog_clean_tip_width goes to the inner layout, while its height
        // wraps content.
        int width = (int) activity.getResources().getDimensionPixelOffset(R.dimen.dialog_clean_tip_width);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        clutteredRoomLayout.setLayoutParams(params);
        return this;
    }

    public void dismiss() {
        if (activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    public boolean isRemindChecked(){
        return remindCheckBox.isChecked();
    }

    public boolean isShowing(){
        return dialog.isShowing();
    }

    public void show() {
        // A null or finishing activity makes show do nothing. The on-top check applies only when
        // needsCheck is false and the SDK is P or later; then the dialog is skipped unless
        // CommonUtil reports this activity's class on top.
        if (activity != null && !activity.isFinishing()) {
            if(!needsCheck
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && !CommonUtil.isActivityOnTop(activity.getClass().getSimpleName(), activity)){
                return;
            }
            dialog.show();
        }
    }

    public AlexaPopDialog setPositiveClickListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(new AlexaPopClickListener(this,listener));
        return this;
    }
}
