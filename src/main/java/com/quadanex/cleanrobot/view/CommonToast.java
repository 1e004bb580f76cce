/*
 * Shows a short text message in a toast whose layout is inflated from common_toast, with the text
 * placed in its toast_text view; setMessage returns the same toast so a call can be chained into
 * show().
 */
package com.quadanex.cleanrobot.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;

public class CommonToast extends Toast {
    private TextView messageView;
    private Context context;
    public CommonToast(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.common_toast, null);
        messageView =  (TextView) view.findViewById(R.id.toast_text);
        setDuration(Toast.LENGTH_SHORT);
        setView(view);
        // FILL gravity with zero offsets stretches the toast view across the screen in both
        // directions.
        setGravity(Gravity.FILL,0,0);

    }

    public CommonToast setMessage(String message){
        messageView.setText(message);
        return this;
    }

    @Override
    public void show() {
       try{
           super.show();
       }catch (Exception e){
           // Any exception from the platform show call is logged with an empty message and
           // dropped, so a failed toast never reaches the caller.
           RobotLog.error("CommonToast","");
       }
    }
}
