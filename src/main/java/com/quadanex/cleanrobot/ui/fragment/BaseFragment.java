/*
 * Serves as the common base for the app's fragments. It logs lifecycle steps under the subclass's
 * simple name, registers the visible fragment as the BridgeService message callback, and routes
 * each incoming message to the hosting BaseActivity by its retCode. After routing, it copies the
 * activity's mResponse into response, which subclasses and helper runnables read. It also provides
 * a loading dialog guarded by a timeout message on handler, and device-list request and sync
 * helpers that fill the shared BridgeService.sDevices list.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrorix.util.RobotLog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.bean.Device;
import com.quadanex.cleanrobot.bean.Response;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.ui.login.ActivityLogin;
import com.quadanex.cleanrobot.util.AppConstants;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;
import com.quadanex.cleanrobot.util.SpUtil;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment implements BridgeService.MessageCallback, View.OnClickListener {
    /**
     * Set in onCreate; the cast requires every host activity to extend BaseActivity.
     */
    protected BaseActivity activity;
    protected Context context;
    protected Dialog loadingDialog;
    /**
     * Copied from the activity after each routed message and stays null until then; helper classes
     * read its result.
     */
    public Response response;
    /**
     * getClass() resolves to the concrete subclass, so each log line carries that fragment's own
     * name.
     */
    final String tag = getClass().getSimpleName();
    /**
     * Message 0 on this handler is the loading timeout: the showLoadingWith... methods schedule it
     * and dismissLoadingDialog removes it.
     */
    protected Handler handler = new BaseTimeoutHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RobotLog.info(this.tag, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RobotLog.info(this.tag, "onCreate");
        this.activity = (BaseActivity) getActivity();
        this.context = getActivity().getApplicationContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sends taps on the fragment's root view to onClick, so a subclass's onClick also receives
        // clicks on its background.
        view.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        RobotLog.info(this.tag, "onDestroy");
        // Dismissing also removes a pending timeout message, so that message cannot fire after the
        // fragment is destroyed.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        RobotLog.info(this.tag, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        RobotLog.info(this.tag, "onResume show : " + (!isHidden()));
        // Only a visible fragment registers, so a hidden fragment that resumes does not take the
        // callback.
        if (!isHidden()) {
            BridgeService.setMessageCallbackInterface(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        RobotLog.info(this.tag, "onHiddenChanged show : " + (!hidden));
        // Showing a fragment again after it was hidden does not run onResume, so it registers here
        // instead.
        if (!hidden) {
            BridgeService.setMessageCallbackInterface(this);
        }
    }

    @Override
    public void onMessageReceived(int cmdId, int retCode, String retMessage, byte[] data, int length) {
        // retCode selects the route: 0 sends the text to onNetMessage, 1 sends it with the payload
        // to parseBinaryMessage, and 2 sends it to onBinaryData. Other values are not routed, but
        // response is still refreshed below.
        if (retCode == 0) {
            sendCommand(cmdId, retMessage);
        } else if (retCode == 1) {
            sendCommandWithData(cmdId, retMessage, data, length);
        } else if (retCode == 2) {
            forwardCommandWithData(cmdId, retMessage, data, length);
        }
        // Read after routing, so it reflects whatever the activity set while handling this
        // message.
        this.response = this.activity.mResponse;
        if (this.response == null) {
            return;
        }
        // 2004 carries the logout result
        if (cmdId == 2004) {
            handleLogout();
        }
    }

    private void handleLogout() {
        // A non-zero result counts as failure. It is reported on the UI thread, and the stored
        // user entry is kept.
        if (this.response.getResult() != 0) {
            this.activity.runOnUiThread(new BaseLogoutFailedTask(this));
            return;
        }
        RobotLog.info(this.tag, "updateLogoutView");
        // Blanks the stored user entry and the native user info, then opens the login screen and
        // finishes this activity.
        SpUtil.putString(this.context, "user_info", "user", "");
        NativeCaller.SetUserInfo(0, "");
        Intent intent = new Intent(this.context, ActivityLogin.class);
        // CLEAR_TOP removes any activities above an existing login activity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.activity.finish();
    }

    protected void showLoadingDialog() {
        try {
            RobotLog.info(this.tag, "showLoadingDialog");
            this.activity.runOnUiThread(new BaseShowLoadingTask(this));
        } catch (Exception e) {
            Log.e(this.tag, "showLoadingDialog: ---->>> " + e);
        }
    }

    protected void dismissLoadingDialog() {
        try {
            RobotLog.info(this.tag, "dismissLoadingDialog");
            this.handler.removeMessages(0);
            // activity is null before onCreate, so a dismiss at that point only removes the
            // timeout message.
            if (this.activity != null) {
                this.activity.runOnUiThread(new BaseDismissLoadingTask(this));
            }
        } catch (Exception e) {
            Log.e(this.tag, "dismissLoadingDialog: Exception--->>>>" + e);
        }
    }

    protected void showLoadingWithDefaultTimeout() {
        // Schedules the timeout 10000 ms ahead and then shows the dialog; a later
        // dismissLoadingDialog removes it.
        this.handler.sendEmptyMessageDelayed(0, 10000L);
        showLoadingDialog();
    }

    public void sendCommand(int cmdId, String retMessage) {
        this.activity.onNetMessage(cmdId, retMessage);
    }

    public void sendCommandWithData(int cmdId, String retMessage, byte[] data, int length) {
        this.activity.parseBinaryMessage(cmdId, retMessage, data, length);
    }

    public void forwardCommandWithData(int cmdId, String retMessage, byte[] data, int length) {
        this.activity.onBinaryData(cmdId, retMessage, data, length);
    }

    protected void requestDeviceList() {
        RobotLog.info(this.tag, "requestDeviceList");
        // Appends AppConstants.modeFlag as text to the dispatcher's parameter list and sends that
        // list as native command 2012.
        ArrayList<String> params = NativeCallDispatcher.getInstance().getParamsList();
        params.add(AppConstants.modeFlag + "");
        NativeCallDispatcher.getInstance().invokeNative(this.context, 2012, params);
    }

    protected void syncDeviceList() {
        // Requires response to be set. A non-zero result leaves the cache and sDevices unchanged.
        if (this.response.getResult() != 0) {
            return;
        }
        RobotLog.info(this.tag, "syncDeviceList");
        ArrayList<Device> list = new ArrayList<>();
        try {
            // A missing devlist key yields null and an empty list. A null info throws
            // NullPointerException, which is caught, and the devices gathered so far are still
            // saved and applied.
            JsonArray jsonArray = this.response.getInfo().getAsJsonArray("devlist");
            if (jsonArray != null) {
                for (JsonElement obj : jsonArray) {
                    JsonObject jsonObj = obj.getAsJsonObject();
                    Device device = new Gson().fromJson(jsonObj, Device.class);
                    // Keeps only devices whose type equals AppConstants.retryCount or
                    // AppConstants.pageSize; devices of any other type are dropped.
                    if (device != null && (device.getDeviceType() == AppConstants.retryCount || device.getDeviceType() == AppConstants.pageSize)) {
                        list.add(device);
                    }
                }
            }
        } catch (NullPointerException e) {
            RobotLog.info(this.tag, "syncDeviceList Exception : " + e);
        }
        RobotLog.info(this.tag, "list : " + list.size());
        // The filtered list is persisted and then replaces the contents of sDevices in place, so
        // code that holds that list sees the new devices.
        ObjectCacheUtil.saveObject(list, this.context, "deviceList");
        BridgeService.sDevices.clear();
        BridgeService.sDevices.addAll(list);
        // The first device already flagged as default in the parsed data becomes the activity's
        // current device. If no device is flagged, none is selected.
        for (Device d : BridgeService.sDevices) {
            if (d.getDefaultID() == 1) {
                selectDevice(d);
                break;
            }
        }
        // The default flag is then set locally, after the selection above. It goes on the first
        // device whose devid matches AppState.recordId, or on the first device when recordId is
        // -1. For example, with recordId -1 and devices [A, B], A gets defaultID 1.
        if (AppState.recordId != -1) {
            for (Device device2 : BridgeService.sDevices) {
                if (device2.getDevid() == AppState.recordId) {
                    device2.setDefaultID(1);
                    return;
                }
            }
            return;
        }
        if (!BridgeService.sDevices.isEmpty()) {
            BridgeService.sDevices.get(0).setDefaultID(1);
        }
    }

    protected void selectDevice(Device device) {
        this.activity.setCurrentDevice(device);
    }

    protected void showLoadingWithTimeout(int timeout) {
        // Works like the default variant but uses the caller's delay in milliseconds.
        this.handler.sendEmptyMessageDelayed(0, timeout);
        showLoadingDialog();
    }
}
