/*
 * Decides where the app goes at start-up: the login screen, the main screen or the no-device
 * screen. onCreate starts SplashLoader on an IO thread, which calls checkLogin after a short
 * pause. checkLogin restores a cached user and passes session data to the native layer, then
 * checkDevices restores the cached device list into BridgeService.sDevices and picks the next
 * screen. Each go method starts its target with FLAG_ACTIVITY_CLEAR_TOP and finishes the splash,
 * so back does not return here.
 */
package com.quadanex.cleanrobot.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.bean.UserStore;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceNone;
import com.quadanex.cleanrobot.ui.login.ActivityLogin;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;
import com.quadanex.cleanrobot.util.SpUtil;
import com.dorrorix.util.RobotLog;

import io.reactivex.Observable;

import java.util.ArrayList;

public class ActivitySplash extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((RobotApplication) getApplication()).setNetReady(true);
        super.onCreate(savedInstanceState);
        // When the activity is not the root of its task it closes at once, so the start-up checks
        // do not run again on top of an existing task.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        // The loader runs on the IO scheduler and emits no items, so checkLogin and the navigation
        // it starts run on that thread.
        Observable.create(new SplashLoader(this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    public void onClick(View v) {

    }

    final void checkLogin() {
        RobotLog.info("ActivitySplash", "startCheckLogin");
        String user = SpUtil.getString2(context, "user_info", "user");
        // An empty value and an empty JSON object both count as no saved user.
        if (TextUtils.isEmpty(user) || user.equals("{}")) {
            goToLogin();
        } else {
            // restore the cached user and log in automatically
            RobotLog.info("ActivitySplash", "auto login cacheUser : " + user);
            Gson gson = new Gson();
            UserStore.User cacheUser = gson.fromJson(user, UserStore.User.class);
            UserStore.getInstance().changeUser(cacheUser);
            // The native layer receives AppState.selectedIndex and AppState.lastMessage, which the
            // log below labels uid and sessionId.
            NativeCaller.SetUserInfo(AppState.selectedIndex, AppState.lastMessage);
            RobotLog.info("ActivitySplash", "SetUserInfo -> sessionId : " + AppState.lastMessage + ", uid : " + AppState.selectedIndex);
            checkDevices();
        }
    }

    private void checkDevices() {
        Object deviceList = ObjectCacheUtil.loadObject(context, "deviceList");
        if (deviceList == null) {
            goToLogin();
        } else {
            try {
                @SuppressWarnings({"rawtypes", "unchecked"})
                ArrayList devices = (ArrayList) deviceList;
                BridgeService.sDevices.clear();
                BridgeService.sDevices.addAll(devices);
                // The cached list replaces, rather than extends, the shared device list, and
                // chooseDefaultDevice runs before the main screen opens.
                if (BridgeService.sDevices.size() > 0) {
                    chooseDefaultDevice();
                    goToMain();
                } else {
                    goToDeviceNone();
                }
            } catch (Exception e) {
                RobotLog.logErrorWithException("ActivitySplash", "checkDevices Exception", e);
                goToLogin();
            }
        }
    }

    private void goToLogin() {
        Intent intent = new Intent(context, ActivityLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void goToMain() {
        Intent intent = new Intent(context, ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void goToDeviceNone() {
        Intent intent = new Intent(context, ActivityDeviceNone.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
