/*
 * Wraps an Android Dialog showing the dialog_congas_pop layout with one positive button. It is
 * used like the other pop dialogs: construct with an activity, then call build before show,
 * dismiss, isShowing or setPositiveClickListener, which use the views and dialog created there.
 * The positive button's listener is wrapped so the dialog closes before the caller's code runs.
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

public class CongasPopDialog {

    private Activity activity;
    private LinearLayout clutteredRoomLayout;
    private Button positiveButton;
    private CheckBox remindCheckBox;
    private Dialog dialog;
    private boolean needsCheck = true;

    public CongasPopDialog(Activity activity){
        this.activity = activity;
    }

    public CongasPopDialog build(){
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_congas_pop,null);
        clutteredRoomLayout = view.findViewById(R.id.dialog_cluttered_room_layout);
        positiveButton = view.findViewById(R.id.dialog_positive_button);
        remindCheckBox = view.findViewById(R.id.dialog_cluttered_room_remind_checkbox);
        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // Neither a back press nor an outside touch closes this dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Width comes from the dialog_clean_tip_width dimension and is applied to the inner layout
        // with a content-wrapping height.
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

    public boolean isShowing(){
        return dialog.isShowing();
    }

    public void show() {
        // show is a no-op for a null or finishing activity; when needsCheck is false on SDK P or
        // later it also requires CommonUtil to report this activity on top.
        if (activity != null && !activity.isFinishing()) {
            if(!needsCheck
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && !CommonUtil.isActivityOnTop(activity.getClass().getSimpleName(), activity)){
                return;
            }
            dialog.show();
        }
    }

    public CongasPopDialog setPositiveClickListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(new CongasPopClickListener(this,listener));
        return this;
    }
}
