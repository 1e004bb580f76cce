/*
 * Lists the robots in BridgeService.sDevices and lets the user pick the active one or open its
 * settings. onCreateView binds views, wires clicks, puts a DeviceGridAdapter over that shared
 * static list and requests the device list. The adapter calls back into onSelectClick and
 * onDeviceClick. Native replies reach onMessageReceived, which by message id refreshes the list,
 * requests it again after a selection succeeds, or updates battery data through a background
 * Observable or a UI-thread task.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.DeviceGridAdapter;
import com.quadanex.cleanrobot.bean.Device;
import com.quadanex.cleanrobot.bean.Response;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceAdd;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.util.AppState;

import io.reactivex.Observable;

import java.util.ArrayList;

public class DevicesFragment extends BaseFragment implements DeviceGridAdapter.OnDeviceActionListener {

    static final String TAG = "DevicesFragment";
    private ImageView addButton;
    private ImageView backButton;
    private ListView deviceListView;
    DeviceGridAdapter deviceAdapter;
    private TextView selectTextView;
    private TextView titleView;
    /**
     * Its queued callbacks and messages are dropped in onHiddenChanged and onDestroy, so anything
     * posted to it must tolerate being discarded.
     */
    Handler handler2 = new DevicesStatusHandler(this);

    private void setupAdapter() {
        // The adapter is built over the static BridgeService.sDevices list once; onHiddenChanged
        // later only calls notifyDataSetChanged rather than creating a new adapter.
        deviceAdapter = new DeviceGridAdapter(this.context, BridgeService.sDevices);
        deviceAdapter.setOnDeviceActionListener(this);
        deviceListView.setAdapter(deviceAdapter);
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
        updateSelectTextVisibility();
    }

    final void requestDeviceStatus() {
        // Builds one id per device in list order and passes the count alongside: with three
        // devices the array holds their three devids and the count is 3, and an empty list sends a
        // zero-length array with count 0.
        int deviceCount = BridgeService.sDevices.size();
        RobotLog.info(TAG, "requestDeviceStatus -> count: " + deviceCount);
        int[] deviceIds = new int[deviceCount];
        for (int i = 0; i < deviceCount; i++) {
            deviceIds[i] = BridgeService.sDevices.get(i).getDevid();
        }
        NativeCaller.DeviceListOnlineStatus(deviceIds, deviceCount);
    }

    private void selectDeviceId(final int recordId) {
        // Appends the id as a decimal string to the dispatcher's parameter list and sends command
        // 2024; a 2024 reply with result 0 makes onMessageReceived request the device list again.
        ArrayList<String> paramList = NativeCallDispatcher.getInstance().getParamsList();
        paramList.add(recordId + "");
        NativeCallDispatcher.getInstance().invokeNative(activity, 2024, paramList);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    private void loadHomeBattery() {
        // DeviceStatusObservable runs on the RxJava io scheduler, and DeviceStatusConsumer
        // receives its results on the Android main thread.
        Observable.create(new DeviceStatusObservable(this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DeviceStatusConsumer(this));
    }

    private void syncHomeBattery() {
        try {
            // BatteryRefresher runs on the UI thread; any exception raised here is logged instead
            // of reaching the message callback.
            activity.runOnUiThread(new BatteryRefresher(this));
        } catch (Exception e) {
            Log.e(TAG, "syncHomeBattery: --->>> Exception    " + e);
        }
    }

    final void updateSelectTextVisibility() {
        // With zero or one device the select hint is hidden, and with two or more it is shown.
        if (BridgeService.sDevices.size() <= 1) {
            selectTextView.setVisibility(View.GONE);
        } else {
            selectTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        handler2.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onSelectClick(final int position) {
        Device device = BridgeService.sDevices.get(position);
        // Null entries and devices whose getDefaultID() is 1 are skipped. Otherwise the device is
        // selected, its devid is sent as command 2024, AppState.recordId goes to
        // NativeCaller.SelectedDeviceId, and the activity's forced check is reset, in that order.
        if (device != null && device.getDefaultID() != 1) {
            selectDevice(device);
            selectDeviceId(device.getDevid());
            NativeCaller.SelectedDeviceId(AppState.recordId);
            activity.resetForceCheck();
        }
    }

    @Override
    public void onClick(final View view) {
        // Only the add icon and the back arrow register this listener: the add icon opens
        // ActivityDeviceAdd, and back pops this fragment off the back stack.
        switch (view.getId()) {
            case R.id.devices_add_image:
                startActivity(new Intent(context, ActivityDeviceAdd.class));
                break;
            case R.id.title_back:
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    private void bindViews(final View view) {
        backButton = view.findViewById(R.id.title_back);
        titleView = view.findViewById(R.id.title_name);
        addButton = view.findViewById(R.id.devices_add_image);
        selectTextView = view.findViewById(R.id.main_select_text);
        deviceListView = view.findViewById(R.id.devices_list_view);
        titleView.setText(context.getString(R.string.profile_robots));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_devices, container, false);
        // bindViews must run first, because bindClickListeners and setupAdapter dereference the
        // views it looks up.
        bindViews(view);
        bindClickListeners();
        setupAdapter();
        requestDeviceList();
        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the list and the select hint are refreshed and the device list is
        // requested; when hidden, pending handler2 work is dropped.
        if (!hidden) {
            if (deviceAdapter != null) {
                deviceAdapter.notifyDataSetChanged();
            }
            updateSelectTextVisibility();
            requestDeviceList();
        } else {
            handler2.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDeviceClick(final int position) {
        selectDevice(BridgeService.sDevices.get(position));
        // The cast requires the host to be an ActivityMain; any other host throws
        // ClassCastException here.
        SettingsFragment settingsFragment = new SettingsFragment();
        ((ActivityMain) activity).switchFragment(this, settingsFragment);
    }

    @Override
    public void onMessageReceived(final int messageId, final int length, final String rawInfo,
                                  final byte[] data, final int deviceId) {
        super.onMessageReceived(messageId, length, rawInfo, data, deviceId);
        // The response field is read after super.onMessageReceived has run, and nothing is handled
        // when it is null.
        Response response = this.response;
        if (response == null) {
            return;
        }
        switch (messageId) {
            case 1001:
                RobotLog.info(TAG, "user onLine !");
                break;
            // 2012 syncs the list and then posts DeviceListRefresher to the UI thread; unlike
            // 2024, 3045 and 3500, its result code is not checked.
            case 2012:
                syncDeviceList();
                activity.runOnUiThread(new DeviceListRefresher(this));
                break;
            case 2024:
                if (response.getResult() == 0) {
                    requestDeviceList();
                }
                break;
            case 3045:
                if (response.getResult() == 0) {
                    loadHomeBattery();
                }
                break;
            case 3500:
                if (response.getResult() == 0) {
                    syncHomeBattery();
                }
                break;
            default:
                break;
        }
    }
}
