/*
 * A manual control screen that inflates its layout, wires the back and find-device buttons and the
 * control view, and sends commands through NativeCallDispatcher tagged with AppState.recordId.
 * Device replies arrive through onMessageReceived. For messages 3002 and 3500, the parsed
 * response's workMode is stored and checked against manual mode. The stored mode also decides
 * whether onStop resets the control panel.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.view.ControlView;

import java.util.ArrayList;
import java.util.List;

/**
 * Manual control screen; pops itself off the back stack as soon as the device reports another work
 * mode.
 */
public class ManualControlFragment extends BaseFragment {
    static final String logTag = "ManualControlFragment";
    private final int manualWorkMode = 2; //工作模式，2-手动控制

    private int workMode; //工作模式
    private TextView titleName; //标题名称

    /*导航栏*/
    private ImageView titleBack;  //返回
    private ImageView findImage; //查找设备

    /*控制按钮布局*/
    private ControlView controlView;
    int defaultMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_manual_control, container, false);
        initViews(view);
        bindClickListeners();
        return view;
    }

    @Override
    public void onMessageReceived(int message, int result, String clientId, byte[] buffer, int bufferSize) {
        super.onMessageReceived(message, result, clientId, buffer, bufferSize);
        // The response field is read after the base class has handled the message. A null value
        // means there is nothing to sync.
        if (response == null) {
            return;
        }

        switch (message) {
            case 3002:
            case 3500:
                syncDeviceStatus();
                break;
        }
    }

    /**
     * 同步设备返回的状态
     */
    private void syncDeviceStatus() {
        // A non-zero result leaves workMode unchanged, so onStop's reset check keeps using the
        // last successful status.
        if (response.getResult() != 0) {
            return;
        }

        // A missing workMode key or a non-numeric value throws here and is only logged. In that
        // case workMode keeps its previous value and the screen stays open.
        try {
            workMode = response.getInfo().get("workMode").getAsInt();
            RobotLog.info(logTag, "syncDeviceStatus -> workMode : " + workMode);

            // Any mode other than 2 pops the back stack.
            if (workMode != manualWorkMode) {
                getFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            RobotLog.logErrorWithException(logTag, "syncDeviceStatus", e);
        }
    }

    /**
     * 重置控制面板
     */
    @Override
    public void onStop() {
        super.onStop();
        // workMode starts at 0, so the panel is reset only after a status reply has reported mode
        // 2.
        if (controlView != null && workMode == manualWorkMode) {
            controlView.reset();
        }
    }

    /**
     * Called from onCreateView before bindClickListeners, which needs titleBack and findImage to
     * be assigned here first.
     */
    protected void initViews(View view) {
        /*导航栏*/
        titleBack = view.findViewById(R.id.title_back);
        findImage = view.findViewById(R.id.control_find_image);

        titleName = view.findViewById(R.id.title_name);
        titleName.setText(context.getString(R.string.home_mode_manual));

        defaultMode = 5;

        /*控制按钮布局*/
        controlView = view.findViewById(R.id.control_view);
        // The listener is given this fragment, so taps on the control view are routed through it.
        controlView.setRemoteViewClickListener(new ManualControlListener(this));
    }

    /**
     * 发送回到返回主页命令
     */
    public void sendBackCommand() {
        // Sends command 0xbc2 with two string arguments: the record id, then "0".
        List arrayList = NativeCallDispatcher.getInstance().getParamsList();
        arrayList.add(AppState.recordId + "");
        arrayList.add("0");
        NativeCallDispatcher.getInstance().invokeNative(activity, 0xbc2, arrayList);
    }

    @Override
    public void onClick(View v) {
        // Only the back and find-device views are bound to this listener, and any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.title_back:
                sendBackCommand();
                break;
            case R.id.control_find_image:
                sendFindDevice();
                break;
        }
    }

    private void bindClickListeners() {
        titleBack.setOnClickListener(this);
        findImage.setOnClickListener(this);
    }

    private void sendFindDevice(){
        // Command 0xbe0 carries just one argument, the record id as a string.
        ArrayList list = NativeCallDispatcher.getInstance().getParamsList();
        list.add(AppState.recordId+"");
        NativeCallDispatcher.getInstance().invokeNative(activity,0xbe0,list);
    }
}
