/*
 * Wraps an Android Dialog built from the dialog_robot layout in a chainable builder. The caller
 * creates it with an Activity, calls build() first to inflate the views and create the Dialog,
 * chains setters for title, message, input box and buttons, then calls show(). Every setter and
 * isShowing() reads views or the dialog created in build(), so calling them earlier throws
 * NullPointerException. The activity and dialog fields are package-visible so click listener
 * classes in this package can reach them, and the cancelable flag links setCancelable() to show().
 */
package com.quadanex.cleanrobot.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.CommonUtil;

//自定义对话框样式
public class CommonDialog {
    Activity activity;
    Dialog dialog;
    private LinearLayout layout;
    private TextView titleView;
    private EditText inputView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Defaults to true, so show() skips its top-activity check unless setCancelable(false) was
     * called.
     */
    private boolean cancelable = true;

    public CommonDialog(Activity activity) {
        this.activity = activity;
    }

    public CommonDialog setTitle(String text) {
        // The title view becomes visible only once a title is set.
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setText(text);
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        // A missing or finishing activity cannot host the window, so the call returns without
        // showing anything.
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // On API 28 and later, a non-cancelable dialog is shown only when this activity's simple
        // class name is found in the top task's activity name; otherwise show() does nothing.
        if (!cancelable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!CommonUtil.isActivityOnTop(activity.getClass().getSimpleName(), activity)) {
                return;
            }
        }

        dialog.show();
    }

    public CommonDialog build() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // 自定义对话框
        View itemView = inflater.inflate(R.layout.dialog_robot, null);
        // 背景
        layout = (LinearLayout) itemView.findViewById(R.id.layout_bg);
        // 标题
        titleView = (TextView) itemView.findViewById(R.id.dialog_text_title);
        // 描述
        messageView = (TextView) itemView.findViewById(R.id.dialog_text_message);
        // 按钮
        negativeButton = (Button) itemView.findViewById(R.id.dialog_negative_button);
        positiveButton = (Button) itemView.findViewById(R.id.dialog_positive_button);
        // 输入框
        inputView = (EditText) itemView.findViewById(R.id.dialog_edit_text);

        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        dialog.setContentView(itemView);

        // The root background view gets its width from the dialog_width dimension and wraps its
        // height.
        int dialogWidth = activity.getResources().getDimensionPixelOffset(R.dimen.dialog_width);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dialogWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        return this;
    }

    public CommonDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CommonDialog setInputHint(String resId) {
        this.inputView.setHint(resId);
        return this;
    }

    public String getInput() {
        return inputView.getText().toString();
    }

    public CommonDialog setPositiveButton(String text, View.OnClickListener listener) {
        // Same as setPositiveButtonWithDismiss with dismiss set to true.
        return setPositiveButtonWithDismiss(text, listener, true);
    }

    public void dismiss() {
        // Does nothing while the activity is null or finishing.
        if (null == activity || activity.isFinishing()) {
            return;
        }
        dialog.dismiss();
    }

    public CommonDialog setCancelable(boolean flag) {
        // Kept so show() knows whether to apply its top-activity check, and also passed to the
        // Dialog.
        this.cancelable = flag;
        dialog.setCancelable(flag);
        return this;
    }

    public CommonDialog setMessage(CharSequence text) {
        // Null or empty text hides the message view. Non-empty text only sets the text and leaves
        // visibility as it is.
        if (TextUtils.isEmpty(text)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(text);
        }
        return this;
    }

    public CommonDialog setInputText(String text) {
        this.inputView.setVisibility(View.VISIBLE);
        this.inputView.setText(text);
        // Puts the cursor after the last character, so "abc" gives selection 3. Null or empty text
        // skips this step.
        if (!TextUtils.isEmpty(text))
            inputView.setSelection(text.length());
        return this;
    }

    public CommonDialog setInputMaxLength(int max) {
        // Replaces every existing input filter with a single limit of max characters.
        this.inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        return this;
    }

    public CommonDialog setInputType(int type) {
        this.inputView.setInputType(type);
        return this;
    }

    public CommonDialog setPositiveButtonWithDismiss(String text,
                                                     View.OnClickListener listener, boolean dismiss) {
        positiveButton.setText(text);
        // The dismiss flag is passed with the listener to ConditionalDismissClickListener, which
        // handles each click.
        positiveButton.setOnClickListener(new ConditionalDismissClickListener(this, dismiss, listener));
        return this;
    }

    public CommonDialog setNegativeButton(String text, View.OnClickListener listener) {
        // Only the negative button is made visible here. The positive button's visibility is left
        // to the layout.
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
        negativeButton.setOnClickListener(new DismissClickListener(this, listener));
        return this;
    }
}
