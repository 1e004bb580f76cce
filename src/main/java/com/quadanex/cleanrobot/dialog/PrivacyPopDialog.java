/*
 * Builds the privacy notice from a layout and shows it only while its activity is not finishing.
 * build must run before isShowing, show or setPositiveClickListener, because it sets the dialog
 * and the button they use. Back and outside touches cannot cancel it, so closing it is left to the
 * positive button's listener.
 */
package com.quadanex.cleanrobot.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quadanex.cleanrobot.R;

/**
 * The privacy notice shown on the first start of the login screen. Only its button closes it.
 */
public class PrivacyPopDialog {

    final Activity activity;
    private LinearLayout layout;
    private Button positiveButton;
    /**
     * Package-private so PrivacyPopClickListener can dismiss it.
     */
    Dialog dialog;

    public PrivacyPopDialog(Activity activity) {
        this.activity = activity;
    }

    public PrivacyPopDialog build() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_pop, null);
        layout = view.findViewById(R.id.dialog_cluttered_room_layout);
        positiveButton = view.findViewById(R.id.dialog_positive_button);
        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        int width = activity.getResources().getDimensionPixelOffset(R.dimen.dialog_clean_tip_width);
        // The content gets a fixed width taken from a dimension resource, and its height wraps the
        // content.
        layout.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    public PrivacyPopDialog setPositiveClickListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(new PrivacyPopClickListener(this, listener));
        return this;
    }
}
