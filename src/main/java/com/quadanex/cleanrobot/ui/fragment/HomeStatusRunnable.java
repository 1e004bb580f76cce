/*
 * Applies one device status report to HomeFragment. It stores charge and battery values and
 * refreshes the mode options. It rebuilds mode-dependent controls when the work mode changes, and
 * requests a fresh global map at most every 5 s during a clean task. Then it updates the battery
 * icon, clean time and area text. All values are captured in the constructor, so the runnable
 * carries a fixed snapshot when posted.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.util.Log;
import android.view.View;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.bean.ModeInfo;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.util.PickerUtil;

import java.text.DecimalFormat;

class HomeStatusRunnable implements Runnable {
    final HomeFragment fragment;
    final int battery;
    final double cleanSize;
    final int cleanTime;
    final int waterLevel;
    final int cleanPreference;
    final int mop;
    final int dustBox;
    final int chargeStatus;
    final int repeatClean;
    final int workMode;

    HomeStatusRunnable(HomeFragment homeFragment, int chargeStatus, int battery, int workMode, int cleanPreference, int waterLevel, int dustBox, int mop, int repeatClean, int cleanTime, double cleanSize) {
        this.fragment = homeFragment;
        this.chargeStatus = chargeStatus;
        this.battery = battery;
        this.workMode = workMode;
        this.cleanPreference = cleanPreference;
        this.waterLevel = waterLevel;
        this.dustBox = dustBox;
        this.mop = mop;
        this.repeatClean = repeatClean;
        this.cleanTime = cleanTime;
        this.cleanSize = cleanSize;
    }

    @Override
    public void run() {
        this.fragment.chargeStatus = this.chargeStatus;
        this.fragment.powerValue = this.battery;
        RobotLog.info("HomeFragment", "mCurrentWorkStatus: " + this.fragment.workStatus + ", workMode : " + this.workMode + ", mCurrentMode : " + this.fragment.currentMode);
        this.fragment.refreshPowerMode(this.cleanPreference, this.waterLevel, this.dustBox, this.mop);
        // Mode-dependent UI is rebuilt only when the reported mode differs from the last one
        // applied. enableCleanButtons and updateWorkStatus run while workStatus still holds the old
        // mode.
        if (this.fragment.workStatus != this.workMode) {
            this.fragment.enableCleanButtons();
            this.fragment.updateWorkStatus(this.workMode);
            this.fragment.workStatus = this.workMode;
            this.fragment.mapController.setRoomEnableEdit(this.fragment.isStandbyStatus());
        }
        long difTime = System.currentTimeMillis() - this.fragment.lastNotifyTime;
        // The first report only seeds lastNotifyTime and requests no map.
        if (this.fragment.lastNotifyTime == 0) {
            this.fragment.lastNotifyTime = System.currentTimeMillis();
        } else {
            Log.e("HomeFragment", "getGlobalMapData-->>>> difTime : " + difTime + " ," + this.fragment.lastNotifyTime);
            // For example, with lastNotifyTime at 10000 and now at 16000, difTime is 6000 > 5000,
            // so a map is requested and the time reset to 16000. A report at 14000 would be
            // skipped.
            if (this.fragment.isInCleanTask() && difTime > 5000) {
                this.fragment.lastNotifyTime = System.currentTimeMillis();
                NativeCaller.DeviceMapIDGetGlobalMapData(30971);
            }
        }
        this.fragment.setChargeButtonState(this.fragment.chargeStatus == 1);
        ((ModeInfo) this.fragment.cleanModes.get(3)).setEnable(this.repeatClean > 0);
        this.fragment.batteryLevel = PickerUtil.getTimeLevel(this.battery);
        RobotLog.info("HomeFragment", "mBatteryLevel : " + this.fragment.batteryLevel);
        this.fragment.batteryLayout.setVisibility(View.VISIBLE);
        // While charging, the animation runs. Otherwise any running animation is cancelled and a
        // still image for the level is set.
        if (this.fragment.chargeStatus == 1) {
            this.fragment.startBatteryAnimation();
        } else {
            if (this.fragment.batteryAnimator != null) {
                this.fragment.batteryAnimator.cancel();
            }
            this.fragment.setBatteryImage(this.fragment.batteryLevel);
        }
        this.fragment.timeText.setText(String.format("%d", new Object[]{Integer.valueOf(this.cleanTime)}));
        // The size is scaled down by 100. For example, 42.0 formats as ".4" and is shown as
        // "0.4", and 150.0 shows as "1.5".
        String area = new DecimalFormat("#.0").format(this.cleanSize * 0.01d);
        // "#.0" drops the leading zero for values below one
        if (this.cleanSize < 95.0d) {
            this.fragment.areaText.setText("0" + area);
        } else {
            this.fragment.areaText.setText(area);
        }
    }
}
