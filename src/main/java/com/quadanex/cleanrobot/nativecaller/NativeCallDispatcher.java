/*
 * Routes numbered requests to the static NativeCaller methods and guards each one with shared
 * in-flight state and a main-looper timeout. A caller fills the shared list from getParamsList,
 * then calls invokeNative with a request code. That method rejects offline Activity calls and
 * repeated in-flight codes, arms the timer through startTimer, records the code, and picks the
 * NativeCaller call whose string arguments it parses by position. The requesting flag that
 * startTimer sets is cleared again by cancelTimeout, handleDevCtrlTimeout and handleNetError, and
 * cancelTimeout and handleNetError also dismiss the loading dialog that showProcessDialog builds.
 */
package com.quadanex.cleanrobot.nativecaller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.LoadingManager;

import java.util.ArrayList;
import java.util.List;

public class NativeCallDispatcher {

    static final String TAG = "c";

    /**
     * Lazily creates the instance on the first call, using the context returned by
     * RobotApplication.getAppContext(); later calls return that same object.
     */
    public static NativeCallDispatcher getInstance() {
        if (instance == null) {
            instance = new NativeCallDispatcher(RobotApplication.getInstance().getAppContext());
        }
        return instance;
    }

    private NativeCallDispatcher(Context context) {
        this.appContext = context;
    }

    /**
     * Set to true by startTimer and cleared by cancelTimeout, handleDevCtrlTimeout or
     * handleNetError; while it is true, invokeNative drops a repeat of previousResponse unless the
     * code is 160.
     */
    boolean requesting = false;

    /**
     * Message code for the delayed timeout message; arg1 carries the request code it guards.
     */
    public final int timeoutWhat = 12;
    /**
     * Delay in milliseconds before the timeout message is delivered, so it fires 8 seconds after
     * startTimer.
     */
    final int timeoutMillis = 8000;
    /**
     * 55000 ms, the sum of 18000 and 37000.
     */
    final int longTimeoutMillis = 18000 + 37000;
    /**
     * Code of the most recent request that passed the guards; its start value of -9999 is not used
     * by any case below.
     */
    private int previousResponse = -9999;
    private Context appContext;
    int lastState = 0;

    private final int maxRetryCount = 5;
    public final int retryWhat = 13;

    /**
     * Dismisses and drops the dialog only when it is showing and appContext is set, so a built but
     * unshown dialog stays referenced. Exceptions from dismiss are logged, not thrown.
     */
    private void dismissDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                if (appContext != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

            }
        } catch (Exception e) {
            RobotLog.info(TAG, "removeDialog: " + e.getMessage());
        }
    }

    /**
     * Bound to the main looper, so the delayed timeout message and each posted InvokeTask are
     * handled on the UI thread.
     */
    public final Handler handler = new TimeoutHandler(this, Looper.getMainLooper());


    public Handler getHandler() {
        return handler;
    }

    private ArrayList<String> arrayList = new ArrayList<String>();

    /**
     * Clears and returns the one shared list, so each call empties any list an earlier caller
     * still holds; a caller must fill it and pass it to invokeNative before anyone else calls
     * this.
     */
    public synchronized ArrayList<String> getParamsList() {
        arrayList.clear();
        return arrayList;
    }


    /**
     * Removes the pending timeout message so it never fires, clears requesting so the same code
     * may be sent again, and dismisses the dialog.
     */
    public void cancelTimeout() {
        if (handler.hasMessages(timeoutWhat)) {
            RobotLog.info(TAG, "NOT_TIMEOUT");
            handler.removeMessages(timeoutWhat);
        }
        requesting = false;

        dismissDialog();
    }

    /**
     * Clears requesting first so the next call is not dropped as a duplicate, then sends code 3015
     * with the current AppState.recordId through the shared list and appContext.
     */
    public void handleDevCtrlTimeout() {
        RobotLog.info(TAG, "devCtrlTimeoutHandle");

        requesting = false;
        ArrayList<String> paramsList = getParamsList();
        paramsList.add(AppState.recordId + "");
        // For 3015, startTimer arms the 8-second timeout but posts no InvokeTask, and no case
        // below matches 3015, so this call arms the timer and records 3015 as previousResponse.
        invokeNative(appContext, 3015, paramsList);


    }


    private Dialog progressDialog;

    /**
     * 调用jni
     * context为activity类型，则弹出加载提示框
     */
    public void invokeNative(Context context, int mResponse, List<String> mParams) {
        // The offline check applies only to Activity contexts: a non-Activity context goes on even
        // when NativeCaller.NetConnctStatus() is false, and an offline Activity call returns
        // without touching requesting or the timer.
        if(!NativeCaller.NetConnctStatus()&& context instanceof Activity){
            LoadingManager.getInstance().showLoading(context.getString(R.string.fault_check_net_available));
            return;
        }
        // Example: if a 2012 request is still pending with requesting true, a second 2012 returns
        // here, while a 3005 or a 160 goes through and replaces previousResponse.
        if (requesting && mResponse != 160 && previousResponse == mResponse) {
            RobotLog.info(TAG, "is started!!!!!!!还有请求正在等待回应 previousRsp = " + previousResponse);
            return;
        }
        // Runs before the switch, so requesting is already true and the timeout is queued by the
        // time the NativeCaller method is invoked.
        startTimer(context, mResponse);

        // A null mParams is only logged here; any case that reads it then throws
        // NullPointerException.
        if (mParams != null) {
            RobotLog.infoSecondary(TAG, "mResponse = " + mResponse + " invokeNative ----params = " + mParams.toString());

        } else {
            RobotLog.info(TAG, "mResponse = " + mResponse + " invokeNative ----params = " + " mMinuts = ");
        }
        // Recorded even for codes that no case handles, so the duplicate check covers those codes
        // too.
        previousResponse = mResponse;

        // Arguments are read by position as strings; a short list throws IndexOutOfBoundsException
        // and a non-numeric entry throws NumberFormatException, after requesting and the timer are
        // already set.
        switch (mResponse) {

            case 2011:

                // The layout is three strings, then two ints, with the last argument fixed to
                // true.
                NativeCaller.UserRegister(mParams.get(0), mParams.get(1), mParams.get(2), Integer.parseInt(mParams.get(3)), Integer.parseInt(mParams.get(4)), true);
                break;

            case 1001:  //用户信息设置
                // Takes no entries from mParams; its values come from AppState.selectedIndex and
                // AppState.lastMessage.
                NativeCaller.SetUserInfo(AppState.selectedIndex, AppState.lastMessage);
                break;
            case 2001:
                NativeCaller.UserLogin(mParams.get(0), mParams.get(1),
                        Boolean.parseBoolean(mParams.get(2)), Integer.parseInt(mParams.get(3))                );
                break;
            // Codes 2003, 2007 and 2010 share one call with the same four-entry layout: a string
            // followed by three ints.
            case 2003:
            case 2007:
            case 2010:  ///用户发送验证码
                NativeCaller.UserGetAuthcode(mParams.get(0), Integer.parseInt(mParams.get(1)),
                        Integer.parseInt(mParams.get(2)), Integer.parseInt(mParams.get(3)));
                break;
            case 180:
                NativeCaller.UserNormalRegister(mParams.get(0), mParams.get(1)
                        , Integer.parseInt(mParams.get(2)), Integer.parseInt(mParams.get(3)));
                break;
            case 2005:
                NativeCaller.UserChangePassword(mParams.get(0), mParams.get(1));
                break;
            case 2006:
                NativeCaller.UserResetPassword(mParams.get(0), mParams.get(1), mParams.get(2), Integer.parseInt(mParams.get(3)));
                break;

            case 2008: //获取property Info
                NativeCaller.UserGetPropertyInfo();
                break;

            case 2009: //修改property Info
                NativeCaller.UserModifyPropertyInfo(Integer.parseInt(mParams.get(0)), mParams.get(1));
                break;

            case 2004:  //退出登录
                NativeCaller.UserLogout();
                break;
            case 2012:  //获取设备列表
                NativeCaller.UserGetDeviceLists(Integer.parseInt(mParams.get(0)));
                break;

            case 3027:
                NativeCaller.DeviceParamsSetting(Integer.parseInt(mParams.get(0)), Integer.parseInt(mParams.get(1)));
                break;

            case 2023:  //修改设备名称
                NativeCaller.ModifyDeviceNickname(Integer.parseInt(mParams.get(0)), mParams.get(1));
                break;

            case 2014: //删除设备
                NativeCaller.UserDeleteDevice(Integer.parseInt(mParams.get(0)));
                break;

            case 2024: //设置默认设备
                NativeCaller.UserSetDefaultOptdevice(Integer.parseInt(mParams.get(0)));
                break;

            case 3023: //开始升级
                NativeCaller.DeviceEnableUpGrade();
                break;

            case 2013: //添加共享--是否同意
                NativeCaller.UserDeviceSharingAskingConfirmReply(Integer.parseInt(mParams.get(0)), Boolean.parseBoolean(mParams.get(1)), Long.parseLong(mParams.get(2)));
                break;

            case 2028: //添加共享--添加
                NativeCaller.UserDeviceSharingAsking(Integer.parseInt(mParams.get(0)), mParams.get(1));
                break;

            case 2034:
                NativeCaller.UserDeviceSharingAdminGetUserLis(Integer.parseInt(mParams.get(0)));
                break;

            case 2030: //添加共享--删除
                NativeCaller.UserDeviceSharingRemoving(Integer.parseInt(mParams.get(0)), Integer.parseInt(mParams.get(1)));
                break;

            case 2025: //获取APP语言
                NativeCaller.UserGetLanguageParams();
                break;

            case 2026://设置APP语言
                NativeCaller.UserSetLanguageParams(Integer.parseInt(mParams.get(0)));
                break;

            case 3018: //添加设备控制
                NativeCaller.UserSetdeviceOrderRecord(Integer.parseInt(mParams.get(0)), Integer.parseInt(mParams.get(1)), Boolean.parseBoolean(mParams.get(2)), Boolean.parseBoolean(mParams.get(3)), Integer.parseInt(mParams.get(4)), Integer.parseInt(mParams.get(5)));
                break;

            case 3020: //删除设备控制
                NativeCaller.UserDeletedeviceOrderRecord(Integer.parseInt(mParams.get(0)), Integer.parseInt(mParams.get(1)));
                break;

            case 3030: //获取设备当前时间
                NativeCaller.UserGetDeviceTime();
                break;

            case 3029: //设置设备当前时间
                NativeCaller.UserSetDeviceTime(Integer.parseInt(mParams.get(0)), Integer.parseInt(mParams.get(1)), Boolean.parseBoolean(mParams.get(2)));
                break;


            case 3005: //获取巡航记录
                NativeCaller.GetdeviceCleanRecords();
                break;


            case 3509: //获取自主安装功能
                NativeCaller.DeviceGetAutoInstallParams();
                break;


            case 3510: //设置自主安装功能
                NativeCaller.DeviceSetAutoInstallParams(Integer.parseInt(mParams.get(0)));
                break;


            case 3022:// 获取设备全局信息
                NativeCaller.GetdeviceGlobalInfo(Integer.parseInt(mParams.get(0)));
                break;


            case 3006: //删除巡航记录

                // Entry 0 picks the form. A value of 0 deletes by the id in entry 1, and any other
                // value deletes by entries 1 and 2; for example, ["0","42"] calls
                // DeleteCleanRecordByTaskid(42).
                if (Integer.parseInt(mParams.get(0)) == 0) {
                    NativeCaller.DeleteCleanRecordByTaskid(Integer.parseInt(mParams.get(1)));
                } else {
                    NativeCaller.DeleteCleanRecordByTime(Integer.parseInt(mParams.get(1)), Integer.parseInt(mParams.get(2)));

                }
                break;


            case 3035: //勿扰模式
                NativeCaller.DeviceQuietHours(Integer.parseInt(mParams.get(0)), Integer.parseInt(mParams.get(1)), Integer.parseInt(mParams.get(2)));
                break;


            // These codes send nothing native, but the timer, requesting and previousResponse have
            // already been set above.
            case 49:
            case 3026:
            case 3036:
                break;


            case 3003: //获取WLAN信息
                NativeCaller.DeviceGetWlanInfo();
                break;

            case 3046: //全局清扫
                NativeCaller.DeviceExploreClean(Integer.parseInt(mParams.get(0)), Integer.parseInt(mParams.get(1)));
                break;

            case 3009: //区域清扫
                NativeCaller.DeviceAreaClean(Integer.parseInt(mParams.get(0)), Integer.parseInt(mParams.get(1)));
                break;

            case 3013: //点模式
                NativeCaller.DevicePointClean(Integer.parseInt(mParams.get(0)), Integer.parseInt(mParams.get(1)));
                break;

            case 3008: //返回充电
                NativeCaller.DeviceBackCharge(Integer.parseInt(mParams.get(0)), Boolean.parseBoolean(mParams.get(1)));
                break;

            case 3040: //寻找设备位置
                NativeCaller.DeviceSeekLocaltion(Integer.parseInt(mParams.get(0)));
                break;

            case 3011: //点对点导航
                // Entries 0 and 1 become the first and third ints and entries 2 and 3 the floats;
                // the second argument is fixed at 1 and the last float at 0.0f.
                NativeCaller.DeviceNavigateMove(Integer.parseInt(mParams.get(0)),
                        1, Integer.parseInt(mParams.get(1)), Float.parseFloat(mParams.get(2)), Float.parseFloat(mParams.get(3)), 0.0f);
                break;

            case 3503: //地图点对点导航
                // Unlike 3011, all four entries map straight through in order, followed by a
                // trailing 0.0f.
                NativeCaller.DeviceMapIDNavigateMove(Integer.parseInt(mParams.get(0)),
                        Integer.parseInt(mParams.get(1)), Float.parseFloat(mParams.get(2)), Float.parseFloat(mParams.get(3)), 0.0f);
                break;

            case 3014: //恢复默认设置
                // Sent with a fixed argument of 1; the contents of mParams are ignored.
                NativeCaller.DeviceResetDefaultSetting(1);
                break;

            case 3034: //0点校准
                NativeCaller.DeviceZeroCalibration(1);
                break;

            case 3041:  //沿墙清扫
                NativeCaller.DeviceBorderClean(Integer.parseInt(mParams.get(0)), Integer.parseInt(mParams.get(1)));
                break;

            case 3010: //自动清扫
                NativeCaller.DeviceAutoClean(Integer.parseInt(mParams.get(0)), Integer.parseInt(mParams.get(1)));
                break;

            case 3042: //拖地清扫
                NativeCaller.DeviceMopFloorClean(Integer.parseInt(mParams.get(0)), Integer.parseInt(mParams.get(1)));
                break;


            case 3043:
                NativeCaller.DeviceScrewCleanInfo(Integer.parseInt(mParams.get(0)), Integer.parseInt(mParams.get(1)));
                break;


            case 3504: //清除数据
                NativeCaller.DeviceMapIDClearHisttoryMap();
                break;

            case 3044://巡航设置
                NativeCaller.DeviceSetCleanPerferenceInfo(Integer.parseInt(mParams.get(0)), Integer.parseInt(mParams.get(1)));
                break;


            // Unknown codes end here with the timer already running and previousResponse updated.
            default:
                break;

        }
    }


    /**
     * Marks a request as in flight and queues its timeout on the main handler, tagged with the
     * code in arg1.
     */
    private void startTimer(Context context, int mResponse) {
        RobotLog.info(TAG, "startTimer mResponse = " + mResponse);
        requesting = true;

        Message msg = Message.obtain();
        msg.what = timeoutWhat;
        msg.arg1 = mResponse;

        // Code 160 gets no timeout message, so requesting stays true for it until cancelTimeout,
        // handleDevCtrlTimeout or handleNetError runs.
        if (mResponse != 160) {
            RobotLog.info(TAG, "222 startTimer mResponse = " + mResponse);
            handler.sendMessageDelayed(msg, timeoutMillis);
        }



        // Code 3015 posts no InvokeTask; every other code gets one queued on the main looper with
        // this dispatcher, the context and the code.
        if (mResponse != 3015) {
            handler.post(new InvokeTask(this, context, mResponse));
        }

    }


    /**
     * Shows the check-network message through LoadingManager using appContext, then clears
     * requesting and dismisses the dialog; mResponse is not read.
     */
    public void handleNetError(int mResponse) {

        RobotLog.info(TAG, "请检查网络连接----------------");


        LoadingManager.getInstance().showLoading(appContext.getString(R.string.please_check_net));
        requesting = false;

        dismissDialog();
    }


    /**
     * 显示加载动画
     *
     * @param context
     * @param response 请求编号
     */
    final void showProcessDialog(final Context context, final int response) {

        RobotLog.info(TAG, "processThread ");

        // Any earlier dialog is dismissed and dropped first, so at most one is referenced at a
        // time; a failed dismiss is logged and the reference is still cleared.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();

            } catch (final Exception e) {
                RobotLog.logErrorWithException(TAG, "progressDialog dismiss Exception", e);
            }
            progressDialog = null;
        }


        // With a null context the method ends with no dialog at all, since the old one was already
        // cleared.
        if (context == null) {
            RobotLog.info(TAG, "context is null");
            return;
        }
        progressDialog = new Dialog(context, R.style.CustomProgressDialog);

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflating with a null parent leaves the sizing to the LayoutParams given to
        // setContentView below.
        View v = inflater.inflate(R.layout.loading, null);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.loading_image);
        // Load the animation
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);

        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        progressDialog.setContentView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // The dialog is not cancelable, so the back key cannot close it; only dismissDialog or the
        // next showProcessDialog removes it.
        progressDialog.setCancelable(false);


        // Only an Activity context shows the dialog; for other contexts it is built but not shown,
        // and it stays referenced because dismissDialog skips dialogs that are not showing.
        if (context instanceof Activity) {

            // A finishing Activity gets no dialog; the reference is cleared so dismissDialog finds
            // nothing to dismiss.
            if (((Activity) context).isFinishing()) {
                RobotLog.info(TAG, "processThread activity.isFinishing");
                progressDialog = null;
                return;
            }
            try {

                progressDialog.show();

            } catch (Exception e) {
                RobotLog.logErrorWithException(TAG, "show Dialog Exception", e);

            }
        } else {
            RobotLog.info(TAG, "processThread is context");
        }


    }


    /**
     * Null until the first getInstance call, which sets it.
     */
    private static NativeCallDispatcher instance = null;

}
