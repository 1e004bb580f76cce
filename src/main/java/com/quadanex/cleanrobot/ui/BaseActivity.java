/*
 * Provides the shared base for the app's screens, handling messages from the bridge service and
 * reacting with account resets, navigation, dialogs and app or firmware upgrade checks. onResume
 * registers the activity as the bridge's message callback. onMessageReceived routes each message
 * by data type, and onNetMessage parses the JSON into mResponse. Later helpers such as
 * checkAppUpdate, handleUpgradeDownloadInfo and the command switch read mResponse instead of
 * receiving it as a parameter. Work that touches views is wrapped in runnables posted to the UI
 * thread, and native-side work is posted to the dispatcher's handler. The firmware path runs from
 * a global-info reply to either an upgrade prompt or a background OTA check, and an HTTP OTA reply
 * can make the device check for an upgrade.
 */
package com.quadanex.cleanrobot.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.bean.Device;
import com.quadanex.cleanrobot.bean.DeviceUpdateInfo;
import com.quadanex.cleanrobot.bean.Response;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.dialog.LoadingDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceNone;
import com.quadanex.cleanrobot.ui.device.ActivityUpgrade;
import com.quadanex.cleanrobot.ui.device.ActivityYouTobe;
import com.quadanex.cleanrobot.ui.login.ActivityLogin;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.ui.splash.ActivitySplash;
import com.quadanex.cleanrobot.util.AppConstants;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;
import com.quadanex.cleanrobot.util.SpUtil;
import com.quadanex.cleanrobot.util.VersionUtil;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Subclasses supply screen setup through initData and initViews, which onCreate calls in that
 * order. They can override parseBinaryMessage and onBinaryData to receive data types 1 and 2.
 */
public abstract class BaseActivity extends AppCompatActivity implements BridgeService.MessageCallback, View.OnClickListener {
    /**
     * Created in onCreate only when still null, so a subclass that assigns its own lock in a field
     * initializer keeps it.
     */
    public Lock lock;
    /**
     * Set to the application context in onCreate and null before that, so helpers that build
     * intents or write preferences with it must not run earlier.
     */
    public Context context;
    /**
     * 日志
     **/
    final String tag = this.getClass().getSimpleName();

    /**
     * Loading状态
     **/
    private static final int LOADING_STATE = 0;
    /**
     * LOADING_STATE and UPGRADE_STATE are the message codes queued on handler: startLoadingTimer
     * queues LOADING_STATE after 10,000 ms, and startDeviceUpdate queues UPGRADE_STATE after
     * 120,000 ms. dismissLoadingDialog removes pending UPGRADE_STATE messages only, so a queued
     * LOADING_STATE still arrives after the dialog closes.
     */
    private static final int UPGRADE_STATE = 1;

    /**
     * 网络请求数据
     **/
    public Response mResponse;

    /**
     * 是否取消了固件升级
     */
    public static boolean sCancelUpgrade;

    /**
     * loading Dialog
     */
    private LoadingDialog mLoadingDialog;

    /**
     * dialog
     */
    Dialog dialog;

    /**
     * 固件升级弹框
     */
    private CommonDialog mFirmwareUpgradeDialog;

    /**
     * 中断控制弹框
     */
    private CommonDialog mDeviceCtrlDialog;

    /*
     * 是否显示升级提示
     */
    public boolean mForceCheckFlag;

    /**
     * 等待升级标志位
     */
    boolean isUpdating;

    private boolean pending = false;

    /**
     * 升级handler
     */
    public Handler handler = new UpgradeHandler(this);


    /**
     * Hook called by onCreate after lock and context are set and before initViews; empty here.
     */
    protected void initData() {

    }

    /**
     * Called after initData so views can use data loaded there. initTitleBack runs right after, so
     * the content view must be set by now, or the back button is not found.
     */
    protected void initViews() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RobotLog.info(tag, "onCreate getTaskId : " + getTaskId());
        //初始化锁
        if (lock == null) {
            lock = new ReentrantLock();
        }
        //初始化上下文
        context = getApplicationContext();
        //初始化Data
        initData();
        //初始化Views
        initViews();
        //设置标题
        initTitleBack();
        //应用未就绪时回到启动页
        if (!((RobotApplication) getApplication()).isNetReady()) {
            // The screen is fully initialized first and then replaced by the splash screen, which
            // is started with CLEAR_TOP while this activity finishes.
            gotoSplash();
        }
    }

    @Override
    protected void onDestroy() {
        // onDestroy runs on the UI thread, so the runOnUiThread inside dismissLoadingDialog
        // executes the dismissal at once, before super.onDestroy.
        dismissLoadingDialog();
        super.onDestroy();
        RobotLog.info(tag, "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        RobotLog.info(tag, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        RobotLog.info(tag, "onResume");
        // The most recently resumed screen becomes the one that receives bridge messages. onPause
        // registers nothing else, so a paused screen keeps receiving until another screen resumes.
        BridgeService.setMessageCallbackInterface(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void initTitleBack() {
        ImageView leftBtn = findView(R.id.title_back);
        // Layouts without a title_back view make findView return null, and the method then does
        // nothing.
        if (leftBtn == null) return;
        leftBtn.setOnClickListener(new BackClickListener(this));
    }

    /**
     * 重置版本检查标志
     */
    public void resetForceCheck() {
        mForceCheckFlag = false;
    }

    /**
     * 账号过期处理
     */
    public void onAccountExpired() {
        // The login screen is skipped, so an expiry seen there clears nothing and posts no
        // navigation.
        if (this instanceof ActivityLogin) {
            return;
        }
        NativeCaller.ClearupDeviceInfo();
        NativeCaller.SetUserInfo(0, "");
        SpUtil.clearPrefs(this, "user_info");
        AppState.resetState();
        //跳转
        NativeCallDispatcher.getInstance().getHandler().post(new LoginExpiredRunnable(this));
        RobotLog.info(tag, "accountExpired:   versionCode" + VersionUtil.getVersionCode(this));
    }


    protected void gotoSplash() {
        Intent intent = new Intent(this, ActivitySplash.class);
        // CLEAR_TOP removes any screens above an existing splash instance in the task, and finish
        // removes this one too.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 用户被踢下线
     */
    protected void onUserKickedOut() {
        if (this instanceof ActivityLogin) {
            return;
        }
        // Unlike onAccountExpired, AppState is not reset here. Only the native session and the
        // user_info preferences are cleared before KickOutRunnable is posted.
        NativeCaller.ClearupDeviceInfo();
        NativeCaller.SetUserInfo(0, "");
        SpUtil.clearPrefs(this, "user_info");
        NativeCallDispatcher.getInstance().getHandler().post(new KickOutRunnable(this));
    }

    /**
     * 重新登录
     */
    private void showLoginDialog() {

        CommonDialog dialog = new CommonDialog(this);
        dialog.build();
        dialog.setTitle(getString(R.string.note));
        dialog.setMessage(getString(R.string.login_toast_login));
        // Not cancelable, so the OK button with ReloginClickListener is the only way to close it;
        // reached from outside through accessShowLoginDialog.
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.ok),new ReloginClickListener(this));
        dialog.show();
    }

    /**
     * 加载loading
     */
    protected void showProgress() {
        // Posting to the UI thread lets callers on network or native threads request the loading
        // dialog.
        runOnUiThread(new ShowLoadingDialogRunnable(this));
    }

    protected void hideProgress() {
        runOnUiThread(new SyncDeviceListRunnable(this));
    }

    /**
     * 开启定时
     */
    protected void startLoadingTimer() {
        // The timeout message is queued before the dialog is shown. UpgradeHandler receives it ten
        // seconds later unless it is removed first.
        handler.sendEmptyMessageDelayed(LOADING_STATE, 10000L);
        showProgress();
    }

    /**
     * 开启定时
     *
     * @param miliSeconds 延迟执行时间
     */
    protected void showLoadingDelayed(int miliSeconds) {
        // The dialog appears immediately, and only the LOADING_STATE message waits. For example,
        // 3000 delivers it to the handler three seconds later.
        handler.sendEmptyMessageDelayed(LOADING_STATE, miliSeconds);
        showProgress();
    }

    protected void setTitleName(String title) {

        TextView titleTV = findView(R.id.title_name);
        if (titleTV == null) return;
        titleTV.setText(title);
    }

    /**
     * 在后台线程执行任务，在主线程接收结果
     */
    protected void startBackgroundTask() {
        // subscribeOn moves DeviceListSource's work onto the RxJava io pool, and observeOn
        // delivers its items to DeviceListConsumer on the Android main thread, where views may be
        // touched.
        Observable.create(new DeviceListSource(this)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new DeviceListConsumer(this));
    }

    /**
     * 显示loading dialog
     */
    private void showLoadingDialog() {
        // Built once and reused, so repeated calls show the same instance rather than stacking
        // dialogs.
        if (mLoadingDialog == null) {
            LoadingDialog dialog = new LoadingDialog(this);
            dialog.build();
            mLoadingDialog = dialog;
        }
        mLoadingDialog.show();
    }

    /**
     * 直接关闭loading dialog
     */
    private void closeLoadingDialog() {
        // Reads the field into a local and does nothing when no dialog was ever created.
        LoadingDialog loadingDialog = mLoadingDialog;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 关闭loading dialog
     */
    protected void dismissLoadingDialog() {
        RobotLog.info(tag, "dismissLoadingDialog");
        // Removing the pending UPGRADE_STATE message stops the 120-second timeout set by
        // startDeviceUpdate from reaching the handler after the loading dialog has closed.
        handler.removeMessages(UPGRADE_STATE);
        try {
            // runOnUiThread may be called from any thread. If posting fails, the catch only logs
            // and the dialog stays as it was.
            runOnUiThread(new DismissLoadingDialogRunnable(this));
        } catch (Exception e) {
            Log.e(tag, "dismissLoadingDialog: Exception---->>>>" + e);
        }

    }

    @Override
    public void onMessageReceived(int action, int dataType, String jsonData,
                                  byte[] binData, int length) {
        //按消息类型分发
        switch (dataType) {
            // dataType 0 carries JSON for onNetMessage, 1 goes to parseBinaryMessage, and 2 goes
            // to onBinaryData. Any other value is dropped. action is passed on as the command code
            // in each case.
            case 0:
                onNetMessage(action, jsonData);
                break;
            case 1:
                parseBinaryMessage(action, jsonData, binData, length);
                break;
            case 2:
                onBinaryData(action, jsonData, binData, length);
                break;
            default:
                break;
        }
    }

    /**
     * 判断为一般消息对消息进行处理
     */
    public void onNetMessage(int rs_cmd, String jsonMsg) {
        // A new Gson is made per message. Malformed JSON throws before the assignment, so
        // mResponse keeps the previous message and the checks below run on that older value.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        try {
            mResponse = gson.fromJson(jsonMsg, Response.class);
        } catch (Exception e) {
            RobotLog.logErrorWithException(tag, "NetJsonMessage: ", e);
        }
        RobotLog.error(tag, "NetMessage -> rs_cmd : " + rs_cmd + ", mResponse : " + mResponse);
        // Gson returns null for null or empty input, which ends processing here.
        if (mResponse == null) return;
        if (rs_cmd == 1) {
            // For command 1 with result 11001, the saved index, message and record id in AppState
            // are sent back to the native layer, and processing continues below.
            if (mResponse.getResult() == 11001) {
                NativeCaller.SetUserInfo(AppState.selectedIndex, AppState.lastMessage);
                NativeCaller.SelectedDeviceId(AppState.recordId);
            }
        }

        //提交升级错误处理
        if (rs_cmd == 1) {
            if (mResponse.getResult() == 12006) {
                // Command 1 with result 12006 stops here when the info's request_cmd is 0x1131, or
                // in the next block when it is 0x1079. Other request_cmd values fall through to
                // the later checks.
                int cmd = mResponse.getInfo().get("request_cmd").getAsInt();
                if (cmd == (0x1131))
                    return;
            }
        }

        //通过OTA路径升级提交升级错误处理
        if (rs_cmd == 1) {
            if (mResponse.getResult() == 12006) {
                int cmd = mResponse.getInfo().get("request_cmd").getAsInt();

                if (cmd == (0x1079))
                    return;
            }
        }
        //用户被踢下
        if (rs_cmd == 1) {
            if (mResponse.getResult() == 10015) {
                // Result 10015 on command 1 clears the stored user name and the native session.
                // The login screen returns from onNetMessage entirely, and other screens go on to
                // onUserKickedOut, which repeats the native clears and posts KickOutRunnable.
                SpUtil.putString(this, "user_info", "user", "");
                NativeCaller.ClearupDeviceInfo();
                NativeCaller.SetUserInfo(0, "");
                RobotLog.info(tag, "user Kick Out");
                if (this instanceof ActivityLogin) return;
                onUserKickedOut();
            }
        }

        // 如果是请求超时，则打印日志
        if (mResponse.getResult() == 1) {
            // Result 1 ends processing for every command, before the idle message, the
            // account-expiry check and the command switch.
            RobotLog.info(tag, "request timeout");
            return;
        }

        //如果不是下面私有命令，则设置所有命令id 为 IDLE 空闲状态
        if (rs_cmd != 3002
                && rs_cmd != 6
                && rs_cmd != 109
                && rs_cmd != 1
                && rs_cmd != 0x9f) {
            // Sent for every command except the five listed. For example, a reply with rs_cmd 3001
            // sends message 13 and one with rs_cmd 1 does not. parseBinaryMessage sends the same
            // message for every binary reply.
            NativeCallDispatcher.getInstance().getHandler().sendEmptyMessage(13);
        }

        //账号过期（10007/10019/10006）
        if (mResponse.getResult() == 10007
                || mResponse.getResult() == 10019
                || mResponse.getResult() == 10006) {
            //session失效
            onAccountExpired();
        }

        // The account-expiry check above runs for any command and leaves mResponse untouched, so
        // this switch still runs after it.
        switch (rs_cmd) {
            case 2018:
                //用户被踢下线
                onUserKickedOut();
                break;

            //APP版本检查
            case 2027:
                checkAppUpdate();
                break;

            //升级下载信息
            case 3994:
                // The application-wide initialized flag lets only the first 3994 reply reach
                // handleUpgradeDownloadInfo. That method clears the flag again when process_type
                // is 2 or parsing fails; otherwise later 3994 replies are ignored.
                if (!((RobotApplication) getApplication()).initialized) {
                    ((RobotApplication) getApplication()).initialized = true;
                    handleUpgradeDownloadInfo();
                }
                break;

            //更新中断提醒标志
            case 3015:
                RobotLog.info(tag, "DeviceCtrlLock mIsUpdating : " + isUpdating);
                // 3015 is acted on only while isUpdating is set by startDeviceUpdate, and this
                // return leaves the whole method. Result 0 posts DeviceCtrlVersionRunnable to the
                // UI thread, and any other result re-selects the current device in the native
                // layer.
                if (!isUpdating) return;
                if (mResponse.getResult() == 0) {
                    runOnUiThread(new DeviceCtrlVersionRunnable(this));
                } else {
                    NativeCaller.SelectedDeviceId(AppState.recordId);
                }
                break;

            // 返回二级协议
            case 3022:
                if (mResponse.getResult() == 0) {
                    handleGlobalInfo(mResponse);
                }
                break;

            //更新固件
            case 3001:
                // Ignored unless isUpdating is set. On result 0 the reply's softversion and
                // ctrlversion go into AppState.status and AppState.errorMessage. They are copied
                // onto every cached device whose id equals AppState.recordId, and the list is
                // saved under deviceList. The success runnable is posted even if that step threw.
                // A non-zero result asks the native layer for the ctrl version again.
                if (!isUpdating) return;
                if (mResponse.getResult() == 0) {
                    try {
                        // 此处获取soft_version 字段
                        AppState.status = mResponse.getInfo().get("softversion").getAsString();
                        //此处获取ctrl_version 字段
                        AppState.errorMessage = mResponse.getInfo().get("ctrlversion").getAsString();

                        for (Device device : BridgeService.sDevices) {
                            if (device.getDevid() == AppState.recordId) {
                                device.setVersion(AppState.status);
                                device.setCtrlVersion(AppState.errorMessage);
                            }
                        }

                        ObjectCacheUtil.saveObject(BridgeService.sDevices, context, "deviceList");

                    } catch (Exception e) {
                        RobotLog.logErrorWithException(tag, "DeviceSyncInfo Exception", e);
                    }
                    runOnUiThread(new UpgradeSuccessRunnable(this));
                } else {
                    NativeCaller.DeviceCtrlVersion(AppState.recordId);
                }
                break;

            case 3023:
                runOnUiThread(new UpgradeStatusPollRunnable(this));
                break;

            case 3990:
                // Native device info is cleared on every screen, but only non-login screens post
                // DeviceRemovedRunnable.
                NativeCaller.ClearupDeviceInfo();
                if (this instanceof ActivityLogin) return;
                runOnUiThread(new DeviceRemovedRunnable(this));
                break;

            default:
                break;
        }
    }

    /**
     * 处理方法 目前直接交给子类处理
     **/
    public void parseBinaryMessage(int rs_cmd, String jsonMsg, byte[] binaryData, int length) {
        // A subclass that overrides this without calling super also skips dispatcher message 13.
        RobotLog.info(getClass().getSimpleName(),
                "BinaryMessage  ParseCMDMsg rs_cmd = " + rs_cmd
                        + ",data: " + jsonMsg + " length = " + length);
        // 设置命令为 IDLE 空闲状态
        NativeCallDispatcher.getInstance().getHandler().sendEmptyMessage(13);

    }

    /**
     * 收到二进制消息
     */
    public void onBinaryData(int action, String jason, byte[] binData, int length) {
    }

    public <E extends View> E findView(int id) {
        return findViewOf(this, id);
    }

    /**
     * The cast is unchecked, so the target type comes from the caller's assignment. A wrong
     * variable type fails with ClassCastException at the call site rather than here.
     */
    public <E extends View> E findViewOf(Activity activity, int id) {
        return (E) activity.findViewById(id);
    }

    private void navigateHome() {
        // 用户在首页点击切换首页 刷新界面
        if (this instanceof ActivityMain) {
            ActivityMain activity = (ActivityMain) this;
            if (activity.getCurrentTabIndex() == 0) {
                activity.refreshHomePage();
                activity.setTabSelection(0);
            }
            return;
        }
        startMainActivity();
    }

    final void startMainActivity() {
        // 如果是主页则不执行跳转处理
        if (this instanceof ActivityMain) return;
        RobotLog.info(tag, "start ActivityMain");
        Intent intent = new Intent(context, ActivityMain.class);
        // SINGLE_TOP reuses a main screen already on top of the task. Only the splash screen
        // finishes itself afterwards, and other callers stay on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        //如果是启动页，则干掉启动页
        if (this instanceof ActivitySplash) {
            finish();
        }
    }

    final void startDeviceNoneActivity() {
        // 如果已经是设备界面，则不执行跳转
        if (this instanceof ActivityDeviceNone) return;
        RobotLog.info(tag, "start ActivityDeviceNone");
        // No flags are set, so each call from a screen other than the device-none screen pushes a
        // new instance; again only the splash screen is finished.
        startActivity(new Intent(context, ActivityDeviceNone.class));
        //如果是启动页，则干掉启动页
        if (this instanceof ActivitySplash) {
            finish();
        }
    }

    protected void startYoutubeVideo(String videoId) {
        // A null or empty id returns without starting anything; otherwise the id travels as the
        // video_id extra.
        if(TextUtils.isEmpty(videoId)) return;
        try {
            Intent intent =  new Intent(context, ActivityYouTobe.class);
            intent.putExtra("video_id", videoId);
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            RobotLog.error(tag, "startAppStoreActivity ActivityNotFoundException" + ex);
        }
    }

    protected void openMarketPage() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // The store URI is AppConstants.playStoreUrlPrefix followed by this package name. When no
        // installed app handles ACTION_VIEW for it, only a log entry results.
        intent.setData(Uri.parse(AppConstants.playStoreUrlPrefix + getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            RobotLog.error(tag, "openMarketPage ActivityNotFoundException" + ex);
        }
    }

    /**
     * 启动应用商店页面
     */
    final void openAppStore() {
        // Builds the same intent as openMarketPage, with the try also covering the intent
        // construction.
        try {
            String uri = AppConstants.playStoreUrlPrefix + getPackageName();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            RobotLog.error(tag, "startAppStoreActivity ActivityNotFoundException" + ex);
        }
    }

    /**
     * 注销
     */
    final void logout() {
        //清除本地登陆状态
        NativeCaller.ClearupDeviceInfo();
        // Unlike onAccountExpired, AppState is not reset. CLEAR_TOP plus finish removes this
        // screen and any above an existing login screen.
        NativeCaller.SetUserInfo(0, "");
        SpUtil.clearPrefs(this, "user_info");
        //跳到登陆
        Intent intent = new Intent(this, ActivityLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void startDeviceUpdate() {
        // isUpdating is set first, which enables the 3015 and 3001 branches of onNetMessage.
        // SelectDeviceRunnable runs on the dispatcher's handler after 45 s, inside the 120 s
        // window before UPGRADE_STATE reaches handler.
        isUpdating = true;
        showLoadingDialog();
        handler.sendEmptyMessageDelayed(UPGRADE_STATE, 120000L);
        //45秒以后开始查询获取是否有固件更新
        NativeCallDispatcher.getInstance().getHandler().postDelayed(new SelectDeviceRunnable(this), 45000L);
    }

    /**
     * 检查APP升级版本信息
     */
    private void checkAppUpdate() {
        try {
            // Reads mResponse left by onNetMessage, and missing keys throw into the catch, which
            // only logs. An empty app_version returns before comparing. The prompt appears only
            // when compareVersions(server, installed) is positive.
            if (mResponse.getResult() == 0) {
                String appVersion = mResponse.getInfo().get("app_version").getAsString();
                int isForce = mResponse.getInfo().get("is_force").getAsInt();
                if (appVersion.isEmpty()) return;
                String currentVersion = VersionUtil.getVersionName(context);
                Log.e(tag, "appUpdateInfo -> currentVersion" + currentVersion + ", app_version : " + appVersion);
                if (VersionUtil.compareVersions(appVersion, currentVersion) > 0) {
                    showAppUpgradeDialog(isForce);
                }
            }
        } catch (Exception e) {
            RobotLog.logErrorWithException(tag, "appUpdateInfo Exception", e);
        }
    }

    protected void showAppUpgradeDialog(int isForce) {
        // The is_force value goes unchanged to NewVersionDialogRunnable, which runs on the UI
        // thread.
        runOnUiThread(new NewVersionDialogRunnable(this, isForce));
    }

    /**
     * APP新版本提示（可取消）
     */
    private void showOptionalAppUpgradeDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.build();
        dialog.setTitle(getString(R.string.note));
        dialog.setMessage(getString(R.string.setting_has_new_version));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.ok), new PrimaryClickListener(this));
        // The cancel button has no listener, so it only closes the prompt, and OK is handled by
        // PrimaryClickListener.
        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * APP新版本提示（强制升级）
     */
    private void showForcedAppUpgradeDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.build();
        dialog.setTitle(getString(R.string.note));
        dialog.setMessage(getString(R.string.setting_has_new_version));
        dialog.setCancelable(false);
        // With no negative button and cancel disabled, OK with SecondaryClickListener is the only
        // control this prompt offers.
        dialog.setPositiveButtonWithDismiss(getString(R.string.ok), new SecondaryClickListener(this), false);
        dialog.show();
    }

    protected void showDeviceCtrlDialog() {
        // Built once and kept; later calls reuse it, and the isShowing check avoids showing it
        // twice.
        if (mDeviceCtrlDialog == null) {
            CommonDialog dialog = new CommonDialog(this);
            dialog.build();
            mDeviceCtrlDialog = dialog;
            mDeviceCtrlDialog.setCancelable(false);
            mDeviceCtrlDialog.setTitle(getString(R.string.note));
            mDeviceCtrlDialog.setMessage(getString(R.string.setting_device_ctrl));
            mDeviceCtrlDialog.setPositiveButton(getString(R.string.ok),new DeviceCtrlClickListener(this));
        }
        if (!mDeviceCtrlDialog.isShowing()) {
            mDeviceCtrlDialog.show();
        }
    }

    /**
     * 固件升级提示框
     *
     * @param isForce 是否强制升级，强制时不显示取消按钮
     */
    private void showFirmwareUpgradeDialog(boolean isForce) {
        // The buttons are fixed by the first call. A dialog first built with isForce false keeps
        // its cancel button, handled by FlagSetClickListener, even when later calls pass true, and
        // the reverse also holds.
        if (mFirmwareUpgradeDialog == null) {
            CommonDialog dialog = new CommonDialog(this);
            dialog.build();
            mFirmwareUpgradeDialog = dialog;
            mFirmwareUpgradeDialog.setTitle(getString(R.string.note));
            mFirmwareUpgradeDialog.setMessage(getString(R.string.setting_firmware_upgrade_notice));
            mFirmwareUpgradeDialog.setCancelable(false);
            mFirmwareUpgradeDialog.setPositiveButton(getString(R.string.ok), new FirmwareUpgradeClickListener(this));
            if (!isForce) {
                mFirmwareUpgradeDialog.setNegativeButton(getString(R.string.cancel), new FlagSetClickListener(this));
            }
        }
        if (!mFirmwareUpgradeDialog.isShowing()) {
            mFirmwareUpgradeDialog.show();
        }
    }

    /**
     * 检测固件升级
     */
    public void checkDeviceUpdate(String ota_flag, boolean isLoading) {
        // Safe to call off the UI thread: showProgress posts to the UI thread, and enqueue runs
        // the call asynchronously, with FirmwareResponseCallback invoked on an OkHttp worker
        // thread.
        if (isLoading) {
            showProgress();
        }
        RobotLog.info(tag, "checkDeviceUpdate -> isLoading : " + isLoading);
        //构建请求
        OkHttpClient client = new OkHttpClient();
        // A fresh client is made per call, derived through newBuilder with 20-second connect,
        // write and read timeouts.
        OkHttpClient.Builder builder = client.newBuilder();
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.writeTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        client = builder.build();
        // The query carries the simplified AppState.status, which setCurrentDevice fills with the
        // device's software version, and AppState.version, which it fills with the serial number.
        String checkOtaUrl = AppConstants.otaCheckUrl + "product=CECOTECCRL20A-Release&version="
                + VersionUtil.getSimpleVersion(AppState.status)
                + "&sn="
                + AppState.version
                + "&pkg_name=ramdisk_sys";
        Request.Builder builder1 = new Request.Builder();
        builder1.url(checkOtaUrl);
        builder1.get();
        Request request = builder1.build();
        client.newCall(request).enqueue(new FirmwareResponseCallback(this, isLoading, ota_flag));
    }

    /**
     * 解析固件更新返回的 JSON
     */
    private void handleDeviceUpdateInfo(String respStr, String flag, boolean isLoading) {
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            DeviceUpdateInfo deviceUpdateInfo = gson.fromJson(respStr, DeviceUpdateInfo.class);
            // An empty packageVersion shows the latest-version tip only for checks started with
            // isLoading. A version different from flag asks the native layer to check the current
            // device, passing 1 when loading and 0 otherwise, and an equal version does nothing.
            // Gson yields null for empty input, and the resulting exception is caught and logged.
            if (TextUtils.isEmpty(deviceUpdateInfo.getPackageVersion())) {
                if (isLoading) showUpdateTip();
                return;
            }
            //对比版本，发起升级
            if (!TextUtils.equals(deviceUpdateInfo.getPackageVersion(), flag)) {
                RobotLog.info(tag, "UserForceCheckupgrade : " + AppState.recordId);
                if (isLoading) {
                    NativeCaller.UserForceCheckupgrade(AppState.recordId, 1);
                } else {
                    NativeCaller.UserForceCheckupgrade(AppState.recordId, 0);
                }
            }
        } catch (Exception e) {
            RobotLog.logErrorWithException(tag, "doDeviceUpdateInfo Exception", e);
        }
    }

    /**
     * 解析二级协议
     * @param respData  数据
     */
    private void handleGlobalInfo(Response respData) {
        // A missing devinfo key logs and returns, and an empty array returns silently.
        if (respData.getInfo().get("devinfo") == null) {
            RobotLog.info(tag, "getGlobalInfo devinfo is null!");
            return;
        }
        com.google.gson.JsonArray array = respData.getInfo().get("devinfo").getAsJsonArray();
        if (array == null) return;
        if (array.size() == 0) return;
        try {
            for (com.google.gson.JsonElement aDate : array) {
                RobotLog.info(tag, "element = " + aDate);
                com.google.gson.JsonObject each = aDate.getAsJsonObject();
                int voiceMode = each.get("voiceMode").getAsInt();
                // brokenEnable, CarpetTurbo and is_open default to 0 when absent, but the other
                // fields are required. A missing one throws into the outer catch, which ends
                // processing of that element and all later ones.
                int brokenEn = each.get("brokenEnable") != null ? each.get("brokenEnable").getAsInt() : 0;
                int carpetEn = each.get("CarpetTurbo") != null ? each.get("CarpetTurbo").getAsInt() : 0;
                int isOpen = each.get("is_open") != null ? each.get("is_open").getAsInt() : 0;
                int volume = each.get("volume").getAsInt();
                int ecoMode = each.get("ecoMode").getAsInt();
                int repeatClean = each.get("repeatClean").getAsInt();
                int highVersion = each.get("newVersion").getAsInt();
                int forceUpgrade = each.get("forceupgrade").getAsInt();
                String packageSize = each.get("packageSize").getAsString();
                String otaPackageVersion = each.get("otaPackageVersion").getAsString();
                String systemVersion = each.get("systemVersion").getAsString();
                String remoteUrl = each.get("remoteUrl").getAsString();

                // Every element writes the same keys in the cleanRobot preferences, so with
                // several entries the last element's values remain.
                SpUtil.putInt(context, "cleanRobot", "newVersion", highVersion);
                SpUtil.putInt(context, "cleanRobot", "voiceMode", voiceMode);
                SpUtil.putInt(context, "cleanRobot", "brokenEnable", brokenEn);
                SpUtil.putInt(context, "cleanRobot", "carpetTurboEnable", carpetEn);
                SpUtil.putInt(context, "cleanRobot", "quietEnable", isOpen);
                SpUtil.putInt(context, "cleanRobot", "volume", volume);
                SpUtil.putInt(context, "cleanRobot", "ecoMode", ecoMode);
                SpUtil.putInt(context, "cleanRobot", "repeatClean", repeatClean);
                SpUtil.putString(context, "cleanRobot", "packageSize", packageSize);
                SpUtil.putString(context, "cleanRobot", "otaPackageVersion", otaPackageVersion);
                SpUtil.putString(context, "cleanRobot", "systemVersion", systemVersion);
                SpUtil.putString(context, "cleanRobot", "remoteUrl", remoteUrl);
                try {
                    // historymap_enable is optional: its own catch logs a missing value and the
                    // loop continues.
                    int historyEnable = each.get("historymap_enable").getAsInt();
                    SpUtil.putInt(context, "cleanRobot", "historyMapEnable", historyEnable);
                } catch (Exception e) {
                    RobotLog.logErrorWithException(tag, "getGlobalInfo Exception", e);
                }
                RobotLog.info(tag, "getGlobalInfo -> mForceCheckFlag: " + mForceCheckFlag);
                //需要提示升级
                if (mForceCheckFlag) {
                    checkVersionUpgrade(highVersion, forceUpgrade, systemVersion);
                } else {
                    checkOtaPackageVersion(otaPackageVersion);
                }
            }
        } catch (Exception e) {
            RobotLog.logErrorWithException(tag, "getGlobalInfo Exception", e);
        }
    }

    /**
     * 固件检查请求失败
     */
    void onRequestFailed() {
        runOnUiThread(new NetErrorRunnable(this));
    }

    /**
     * 最新版本提醒
     */
    private void showUpdateTip() {
        runOnUiThread(new LatestVersionRunnable(this));
    }

    /**
     * 查询可升级的最高版本
     */
    private void checkVersionUpgrade(int highVersion, int forceUpgrade, String systemVersion) {
        // A highVersion of 0 returns at once. Otherwise nothing is shown during an upgrade. A
        // forced upgrade (forceupgrade 1) is shown even after the user cancelled, while an
        // optional one is shown only when sCancelUpgrade is false. For example, forceUpgrade 0
        // with sCancelUpgrade true shows nothing.
        if (highVersion == 0) {
            return;
        }
        boolean isForce = forceUpgrade == 1;
        RobotLog.info(tag, "highVersion : 1, isForce : " + isForce + ", sCancelUpgrade : " + sCancelUpgrade);
        if (!isUpdating && (isForce || !sCancelUpgrade)) {
            runOnUiThread(new DelayedStateRunnable(this, isForce));
        }
    }

    /**
     * 要求升级固件
     *
     * @param flag 当前OTA包版本
     */
    private void checkOtaPackageVersion(String flag) {
        RobotLog.info(tag, "checkOTAPackageVersion : " + flag);
        mForceCheckFlag = true;
        // The OTA package version is handed to StringArgRunnable on a new thread, so the caller's
        // thread is not held up.
        new Thread(new StringArgRunnable(this, flag)).start();
    }


    protected void handleUpgradeDownloadInfo() {
        // A non-zero result returns with the application's initialized flag still set.
        // process_type 2 clears the flag and opens nothing. Any other type opens the upgrade
        // screen with percent, processType and otaPackageVersion as extras, unless this screen
        // already is the upgrade screen.
        if (mResponse.getResult() != 0) return;
        try {
            int percent = mResponse.getInfo().get("percent").getAsInt();
            int processType = mResponse.getInfo().get("process_type").getAsInt();
            String otaPackageVersion = mResponse.getInfo().get("otaPackageVersion").getAsString();
            if (processType == 2) {
                ((RobotApplication) getApplication()).initialized = false;
            } else {
                //防止重复创建
                if (this instanceof ActivityUpgrade) {
                    return;
                }
                RobotLog.info(tag, "UpgradeDownloadInfo -> percent : " + percent + ", processType : " + processType);
                Intent intent = new Intent(context, ActivityUpgrade.class);
                intent.putExtra("percent", percent);
                intent.putExtra("processType", processType);
                intent.putExtra("otaPackageVersion", otaPackageVersion);
                startActivity(intent);
            }
        } catch (Exception e) {
            RobotLog.logErrorWithException(tag, "DeviceSyncInfo Exception", e);
            ((RobotApplication) getApplication()).initialized = false;
        }
    }

    /**
     * 切换到最新选择的机器
     */
    public void setCurrentDevice(Device device) {
        RobotLog.info(tag, "setCurrentDevice device = " + device.toString());
        // Static AppState fields carry the current device's data: status holds the software
        // version, version holds the serial, and errorMessage holds the ctrl version.
        // checkDeviceUpdate and the 3001 branch read them back under these names.
        AppState.recordId = device.getDevid();
        AppState.tag = device.getAlias();//机器的别名
        AppState.status = device.getVersion();
        AppState.version = device.getDevsn();
        AppState.mapId = device.getDevice_admin();
        AppState.cleanMode = device.getDeviceType();
        AppState.errorMessage = device.getCtrlVersion();//error_message 存储的是部件的版本号
    }

    /**
     * 设置一个默认的机器
     */
    public void chooseDefaultDevice() {
        // -1 marks that no default was found yet, and the first device with defaultID 1 is chosen.
        // If none has it, the first device is marked default and used. An empty sDevices makes
        // get(0) throw.
        AppState.recordId = -1;
        for (Device device : BridgeService.sDevices) {
            if (device.getDefaultID() == 1) {
                setCurrentDevice(device);
                break;
            }
        }
        if (AppState.recordId == -1) {
            Device device = BridgeService.sDevices.get(0);
            device.setDefaultID(1);
            setCurrentDevice(device);
        }
    }

    /**
     * Each static access method calls the matching private method on the given activity, giving
     * other classes in this package a way to reach it.
     */
    static void accessCloseLoadingDialog(BaseActivity activity) {
        activity.closeLoadingDialog();
    }

    static void accessShowLoadingDialog(BaseActivity activity) {
        activity.showLoadingDialog();
    }

    static void accessShowForcedAppUpgradeDialog(BaseActivity activity) {
        activity.showForcedAppUpgradeDialog();
    }

    static void accessShowOptionalAppUpgradeDialog(BaseActivity activity) {
        activity.showOptionalAppUpgradeDialog();
    }

    static void accessNavigateHome(BaseActivity activity) {
        activity.navigateHome();
    }

    static void accessShowLoginDialog(BaseActivity activity) {
        activity.showLoginDialog();
    }

    static void accessShowUpdateTip(BaseActivity activity) {
        activity.showUpdateTip();
    }

    static void accessHandleDeviceUpdateInfo(BaseActivity activity, String respStr, String flag, boolean isLoading) {
        activity.handleDeviceUpdateInfo(respStr, flag, isLoading);
    }

    static void accessShowFirmwareUpgradeDialog(BaseActivity activity, boolean isForce) {
        activity.showFirmwareUpgradeDialog(isForce);
    }

}
