/*
 * Screen for creating or editing a timed cleaning schedule. onCreateView binds the views, seeds
 * the time from the clock, builds the hour and minute wheels and wires the clicks, then
 * applyPlanTime fills every field with defaults or from the PlanTimeInfo given to setPlanTimeInfo,
 * which must be called before the view is created. Choices come back through onSelectCallback,
 * keyed by the type numbers that openSelectFragment and showSelectPicker use, and change the
 * shared fields such as weekdays, mapId, planId, cleanMode, powerValue and waterValue.
 * savePlanTime packs those fields into a 26-byte buffer for NativeCaller. onMessageReceived
 * handles device status (flag 3500) and the save reply (flag 3512).
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.MapInfo;
import com.quadanex.cleanrobot.bean.PlanTimeInfo;
import com.quadanex.cleanrobot.bean.ScheduleAddItem;
import com.quadanex.cleanrobot.bean.SelectInfo;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.util.ByteUtil;
import com.quadanex.cleanrobot.util.PickerUtil;
import com.dorrorix.util.RobotLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleAddFragment extends BaseFragment {
    /**
     * Built again by createOptionsPicker on every showSelectPicker call, so it never carries over
     * rows or a listener from an earlier opening.
     */
    com.bigkoo.pickerview.f.h optionsPicker;

    /**
     * Rows for the options picker, cleared and refilled each time showSelectPicker runs.
     */
    ArrayList<ScheduleAddItem> scheduleAddItems = new ArrayList<>();

    /**
     * Chosen start time. savePlanTime stores it as minutes since midnight, so 7:30 becomes 7 * 60
     * + 30 = 450.
     */
    int hourOfDay;

    int minuteOfHour;


    /**
     * Day mask with bit 0 for Sunday up to bit 6 for Saturday; Monday plus Friday is (1 << 1) | (1
     * << 5) = 34. Zero means no day was chosen, which savePlanTime turns into a one-off run.
     */
    private int weekdays;
    /**
     * Written to the repeat byte only while weekdays is non-zero. It is set to 1 for new schedules
     * and whenever days are picked.
     */
    private int repeat;

    private int mapId;
    /**
     * Supplied by setPlanTimeInfo and may be null; callers check it before walking it, except
     * selectMap, which is reached only after openSelectFragment found it non-empty.
     */
    private ArrayList<MapInfo> mapInfoList;

    HashMap<Integer, Integer> modeValueMap;
    /**
     * Plans of the currently chosen map, set by updateMapAndPlanText and selectMap. The plan
     * chooser does not open while it is null or empty.
     */
    private ArrayList<MapInfo.PlanInfo> planInfoList;

    /**
     * Device mode value taken from modeValueMap (1, 4 or 3), not the option index.
     */
    int cleanMode;
    private int planId;
    /**
     * Index into powerOptions, 0 off to 3 turbo; the default is 2.
     */
    int powerValue;
    /**
     * Water level kept as option index plus 10, so 10 is off and 13 is high.
     */
    int waterValue;
    /**
     * Read from an existing plan only to set the switch; savePlanTime uses the switch state
     * instead.
     */
    private int twiceClean;

    /**
     * For these lists a SelectInfo id holds a drawable resource. In the map and plan selections it
     * holds a map or plan id instead.
     */
    List<SelectInfo> modeOptions;
    List<SelectInfo> powerOptions;
    List<SelectInfo> waterOptions;

    /**
     * Which list (3 mode, 4 power, 5 water) the options picker is showing, stored before the
     * picker opens.
     */
    int selectType;

    private ImageView titleBack;
    private TextView titleName, saveText;

    private TimePicker timePicker;
    private RelativeLayout weeksLayout, mapLayout, planLayout;
    private RelativeLayout twiceLayout, modeLayout, powerLayout, waterLayout;

    private TextView weeksText, mapText, planText;
    TextView modeText, powerText, waterText;
    ImageView modeImage, powerImage, waterImage;

    Switch twiceSwitch;

    private com.quadanex.cleanrobot.view.loopview.LoopView hourLoopView, minuteLoopView;
    /**
     * Null means a new schedule; when set, its values fill the form and its order id is reused on
     * save.
     */
    private PlanTimeInfo planTimeInfo;
    /**
     * Set once a water level comes from an existing plan or from the user, so refreshWaterLevel
     * stops resetting it to medium.
     */
    private boolean isWaterValueSelect;
    /**
     * Device accessory types from the activity and from flag 3500 messages. A dust box type of 0
     * or 1, or a mop type of 0, disables the water setting.
     */
    private int dustBoxType, mopType;

    /**
     * The row click flips the switch by hand. Turning it on is refused with a dialog while the
     * mode is auto (1) or the power is turbo (3); turning it off is never refused.
     */
    private void toggleTwice() {
        boolean isChecked = twiceSwitch.isChecked();
        if (!isChecked && (cleanMode == 1 || powerValue == 3)) {
            showModeNotCompatibleDialog();
        } else {
            twiceSwitch.setChecked(!isChecked);
        }

    }

    /**
     * Shows the name of the map with id mapId, or a default name when it has none, and takes that
     * map's plans as planInfoList. It then sets the plan text from a plan whose id equals planId,
     * with plan 1 shown as whole cleaning.
     */
    private void updateMapAndPlanText() {
        // An empty list returns early; applyPlanTime skips the call when the list is null.
        if (mapInfoList.size() == 0) return;
        for (MapInfo myMapInfo : mapInfoList) {
            if (myMapInfo.getMapId() == mapId) {
                if (TextUtils.isEmpty(myMapInfo.getMapName()))
                    mapText.setText(context.getString(R.string.home_map_name));
                else mapText.setText(myMapInfo.getMapName());
                planInfoList = myMapInfo.getPlanInfoList();
            }
            for (MapInfo.PlanInfo planInfo : myMapInfo.getPlanInfoList()) {
                if (planInfo.getPlanId() == planId) {
                    String planName = planInfo.getPlanName();
                    if (planId == 1)
                        planName = context.getString(R.string.home_whole_cleaning);
                    planText.setText(planName);
                    break;
                }
            }
        }
    }

    /**
     * Calendar numbers Sunday as 1 to Saturday as 7, while the string array is Monday-first, so
     * each day is mapped to its position in the array by hand.
     */
    private String getCurrentWeekName() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // the weeks array starts on Monday
        String[] weekDays = context.getResources().getStringArray(R.array.weeks);
        switch (day) {
            case Calendar.MONDAY:
                return weekDays[0];
            case Calendar.TUESDAY:
                return weekDays[1];
            case Calendar.WEDNESDAY:
                return weekDays[2];
            case Calendar.THURSDAY:
                return weekDays[3];
            case Calendar.FRIDAY:
                return weekDays[4];
            case Calendar.SATURDAY:
                return weekDays[5];
            case Calendar.SUNDAY:
                return weekDays[6];
        }
        return "";
    }

    /**
     * Builds the three mode options, auto, scrubbing and edge, with their icons. It also fills
     * modeValueMap, so picking edge (index 2) stores cleanMode 3 and scrubbing (index 1) stores 4.
     */
    private void initModeOptions() {
        String[] modeNames = new String[]{
                context.getString(R.string.home_mode_auto)
                , context.getString(R.string.home_mode_scrubbing)
                , context.getString(R.string.home_mode_edge)
        };
        int[] modesDrawable = new int[]{
                R.drawable.ic_auto_black
                , R.drawable.ic_scrubbing_black
                , R.drawable.ic_edges_black
        };

        modeOptions = new ArrayList<>();
        for (int i = 0; i < modeNames.length; i++) {
            SelectInfo selectInfo = new SelectInfo();
            selectInfo.setName(modeNames[i]);
            selectInfo.setId(modesDrawable[i]);
            modeOptions.add(selectInfo);
        }
        // option index -> clean mode value sent to the device
        modeValueMap = new HashMap<Integer, Integer>();
        modeValueMap.put(0, 1);
        modeValueMap.put(1, 4);
        modeValueMap.put(2, 3);
    }

    /**
     * A fresh picker is made per opening, with a ScheduleOptionsSelectListener bound to this
     * fragment.
     */
    private void createOptionsPicker() {
        com.bigkoo.pickerview.b.a_2 options = new com.bigkoo.pickerview.b.a_2(activity, new ScheduleOptionsSelectListener(this));
        options.a(false);
        options.b(true);
        options.a(2.6f);
        optionsPicker = options.a();
    }

    /**
     * The option lists are built first because both branches mark and read entries in them by
     * index.
     */
    private void applyPlanTime() {
        initModeOptions();
        initPowerOptions();
        initWaterOptions();
        // New schedule: the time comes from the clock and the mode is auto. The map and plan come
        // from the activity. weekdays keeps the today bit that bindViews already set.
        if (planTimeInfo == null) {
            Calendar now = Calendar.getInstance();
            hourOfDay = now.get(Calendar.HOUR_OF_DAY);
            minuteOfHour = now.get(Calendar.MINUTE);
            modeText.setText(context.getString(R.string.home_mode_auto));
            cleanMode = 1;
            repeat = 1;
            mapId = ((ActivityMain) activity).getCurrentMapId();
            planId = ((ActivityMain) activity).getCurrentPlanId();
            // When the activity has no current map (id 0), the first map and its first plan are
            // used if they exist.
            if (mapId == 0 && mapInfoList != null && mapInfoList.size() > 0) {
                MapInfo myMapInfo = mapInfoList.get(0);
                mapId = myMapInfo.getMapId();
                ArrayList<MapInfo.PlanInfo> planInfoList = myMapInfo.getPlanInfoList();
                if (planInfoList != null && planInfoList.size() > 0) {
                    MapInfo.PlanInfo planInfo = planInfoList.get(0);
                    planId = planInfo.getPlanId();
                }
            }

            powerValue = 2;
            waterValue = 12;

            // Marks auto, normal power (index 2) and medium water (index 2) as checked, matching
            // powerValue 2 and waterValue 12.
            SelectInfo selectInfo = modeOptions.get(0);
            selectInfo.setChecked(true);
            selectInfo = powerOptions.get(2);
            selectInfo.setChecked(true);
            selectInfo = waterOptions.get(2);
            selectInfo.setChecked(true);
        } else {
            // Existing schedule: dayTime holds minutes since midnight, so 450 splits into hour 7
            // and minute 30.
            int dayTime = planTimeInfo.getDayTime();
            weekdays = planTimeInfo.getWeekday();
            repeat = planTimeInfo.getRepeat();
            mapId = planTimeInfo.getMapId();
            planId = planTimeInfo.getPlanId();
            cleanMode = planTimeInfo.getCleanMode();
            twiceClean = planTimeInfo.getTwiceClean();
            hourOfDay = dayTime / 60;
            minuteOfHour = dayTime % 60;

            // The wheels were set up from the clock in initLoopViews, so they are moved to the
            // saved time here.
            hourLoopView.setInitPosition(hourOfDay);
            minuteLoopView.setInitPosition(minuteOfHour);
            twiceSwitch.setChecked(twiceClean > 0);

            powerValue = planTimeInfo.getWindPower();
            // The saved power value is used directly as a list index and must lie between 0 and 3.
            SelectInfo selectInfo = powerOptions.get(powerValue);
            selectInfo.setChecked(true);
            powerText.setText(selectInfo.getName());
            powerImage.setImageResource(selectInfo.getId());
            RobotLog.info("ScheduleAddFragment", "mPlanTimeInfo : " + planTimeInfo);
            isWaterValueSelect = true;
            waterValue = planTimeInfo.getWaterLevel();
            // water levels are stored with an offset of 10
            selectInfo = waterOptions.get(waterValue >= 10 ? waterValue - 10 : waterValue);
            selectInfo.setChecked(true);
            waterText.setText(selectInfo.getName());
            waterImage.setImageResource(selectInfo.getId());

            // A repeat of 0 shows no days even when the mask is non-zero; otherwise the mask is
            // turned into day names.
            if (planTimeInfo.getRepeat() == 0)
                weeksText.setText(context.getString(R.string.none));
            else
                weeksText.setText(formatWeekdays(weekdays));

            // Reverse lookup in modeValueMap from the device mode back to the option index. A mode
            // missing from the map leaves the mode row unchanged.
            for (Map.Entry<Integer, Integer> modeEntry : modeValueMap.entrySet()) {
                if (cleanMode == modeEntry.getValue()) {
                    selectInfo = modeOptions.get(modeEntry.getKey());
                    selectInfo.setChecked(true);
                    modeText.setText(selectInfo.getName());
                    modeImage.setImageResource(selectInfo.getId());
                }
            }
        }

        RobotLog.info("ScheduleAddFragment", "mMapInfoList : " + mapInfoList);
        if (mapInfoList != null)
            updateMapAndPlanText();
        // Read after both branches so refreshWaterLevel can force water off when there is no tank
        // or mop, overriding any value set above.
        dustBoxType = ((ActivityMain) activity).getDustBoxType();
        mopType = ((ActivityMain) activity).getMopType();
        refreshWaterLevel();
    }

    /**
     * Options are ordered off, eco, normal and turbo, and selectPower stores the index itself.
     * Turbo is therefore 3, the value toggleTwice checks.
     */
    private void initPowerOptions() {
        String[] powerNames = new String[]{context.getString(R.string.home_mode_off)
                , context.getString(R.string.home_mode_eco)
                , context.getString(R.string.home_mode_normal)
                , context.getString(R.string.home_mode_turbo)
        };
        int[] powersDrawable = new int[]{R.drawable.ic_poweroff_black
                , R.drawable.ic_eco_black
                , R.drawable.ic_normal_black
                , R.drawable.ic_turbo_black
        };

        powerOptions = new ArrayList<>();
        for (int i = 0; i < powerNames.length; i++) {
            SelectInfo selectInfo = new SelectInfo();
            selectInfo.setName(powerNames[i]);
            selectInfo.setId(powersDrawable[i]);
            powerOptions.add(selectInfo);
        }
    }

    private void initTimePicker() {
        // Uses the 24-hour view, tints the dividers and reports time changes to a
        // ScheduleAddTimeListener.
        timePicker.setIs24HourView(true);
        PickerUtil.tintTimePickerDividers(context, timePicker);
        timePicker.setOnTimeChangedListener(new ScheduleAddTimeListener(this));
    }

    /**
     * Options are ordered off, low, medium and high. selectWaterLevel stores index plus 10, so low
     * is saved as 11.
     */
    private void initWaterOptions() {
        String[] waterNames = new String[]{context.getString(R.string.home_mode_off)
                , context.getString(R.string.home_mode_water_low)
                , context.getString(R.string.home_mode_water_medium)
                , context.getString(R.string.home_mode_water_high)
        };
        int[] waterDrawable = new int[]{R.drawable.ic_dropoff_black
                , R.drawable.ic_drop_1_black
                , R.drawable.ic_drop_2_black
                , R.drawable.ic_drop_3_black
        };
        waterOptions = new ArrayList<>();
        for (int i = 0; i < waterNames.length; i++) {
            SelectInfo selectInfo = new SelectInfo();
            selectInfo.setName(waterNames[i]);
            selectInfo.setId(waterDrawable[i]);
            waterOptions.add(selectInfo);
        }
    }

    private void savePlanTime() {
        RobotLog.error("ScheduleAddFragment", "savePlanTime");

        // A new schedule takes the current time in epoch seconds as its order id. An edited one
        // keeps its id, so the device can match it to the existing entry.
        int orderId = planTimeInfo == null ? (int) (System.currentTimeMillis() / 1000) : planTimeInfo.getOrderId();

        int time = hourOfDay * 60 + minuteOfHour;
        boolean twiceValue = twiceSwitch.isChecked();
        int twice = twiceValue ? 1 : 0;

        int weekDays = this.weekdays;
        if (weekDays == 0) {
            // no day chosen: run today, or tomorrow if the time has already passed
            Calendar planTime = Calendar.getInstance();
            // DAY_OF_WEEK minus 1 gives 0 for Sunday to 6 for Saturday, the same bit order as
            // weekdays. For example, on Saturday at 22:00 (1320) with 08:00 (480) chosen, 1320 >=
            // 480 moves to 7, the modulo wraps to 0, and the mask is 1 for Sunday. Equal times
            // also move to the next day.
            int nowWeekDay = planTime.get(Calendar.DAY_OF_WEEK) - 1;
            int now = planTime.get(Calendar.HOUR_OF_DAY) * 60 + planTime.get(Calendar.MINUTE);
            int currentTime = hourOfDay * 60 + minuteOfHour;
            if (now >= currentTime)
                ++nowWeekDay;
            nowWeekDay %= 7;
            weekDays = 1 << nowWeekDay;
        }

        // Plan 0 is saved as plan 1, and the field itself is changed too.
        if (planId == 0)
            planId = 1;
        // map, plan, order, time and weeks as 4-byte values, then mode, power, water, twice, enable, repeat
        byte[] scheduleTime = new byte[26];
        // Each int contributes the first four bytes of ByteUtil.toBytes, copied to consecutive
        // 4-byte slots.
        byte[] intToBytes = ByteUtil.toBytes(mapId);
        System.arraycopy(intToBytes, 0, scheduleTime, 0, 4);
        byte[] planToBytes = ByteUtil.toBytes(planId);
        System.arraycopy(planToBytes, 0, scheduleTime, 4, 4);
        byte[] orderToBytes = ByteUtil.toBytes(orderId);
        System.arraycopy(orderToBytes, 0, scheduleTime, 8, 4);
        byte[] dayTimeToBytes = ByteUtil.toBytes(time);
        System.arraycopy(dayTimeToBytes, 0, scheduleTime, 12, 4);
        byte[] weekDayToBytes = ByteUtil.toBytes(weekDays);
        System.arraycopy(weekDayToBytes, 0, scheduleTime, 16, 4);

        // Single-byte fields; the values used here (mode 1 to 4, power 0 to 3, water 10 to 13) all
        // fit.
        scheduleTime[20] = (byte) cleanMode;
        scheduleTime[21] = (byte) powerValue;
        scheduleTime[22] = (byte) waterValue;
        scheduleTime[23] = (byte) twice;
        // The enable byte is always 1. The repeat byte is 0 when no day was chosen, so the task
        // runs once, and otherwise follows the repeat field.
        int enable = 1;
        scheduleTime[24] = (byte) enable;
        // Tests the field, not the local copy, so a mask filled in above for a one-off run still
        // yields repeat 0.
        byte repeatEnable = (byte) (this.weekdays == 0 ? 0 : repeat);
        scheduleTime[25] = (byte) repeatEnable;

        RobotLog.info("ScheduleAddFragment", "savePlanTime -> mMapId : " + mapId + ", mPlanId : " + planId
                + ", orderId : " + orderId + ", time : " + time + ", weeks : " + weekDays + ", mCleanMode : " + cleanMode
                + ", mPowerValue : " + powerValue + ", mWaterValue : " + waterValue + ", twice : " + twice
                + ", enable : " + enable + ", repeat : " + repeatEnable);

        // The loading dialog stays up until the flag 3512 reply reaches onMessageReceived.
        showLoadingDialog();
        NativeCaller.DeviceMapIDAddOrderCleanTask(scheduleTime);
    }

    /**
     * Every row and title button goes to onClick, which routes by view id.
     */
    private void setClickListeners() {
        titleBack.setOnClickListener(this);
        saveText.setOnClickListener(this);

        weeksLayout.setOnClickListener(this);
        mapLayout.setOnClickListener(this);
        planLayout.setOnClickListener(this);
        twiceLayout.setOnClickListener(this);
        modeLayout.setOnClickListener(this);
        powerLayout.setOnClickListener(this);
        waterLayout.setOnClickListener(this);
    }

    /**
     * Informational only, with an OK button and no listener; the fragment state is unchanged.
     */
    private void showInstallWaterTankDialog() {
        CommonDialog builder = new CommonDialog(activity);
        builder.build();
        builder.setTitle(context.getString(R.string.note));
        builder.setMessage((CharSequence) context.getString(R.string.home_install_water_tank_mop));
        builder.setPositiveButton(context.getString(R.string.ok), null);
        builder.show();
    }

    /**
     * Shown when twice cleaning is turned on while auto mode or turbo power is set.
     */
    private void showModeNotCompatibleDialog() {
        CommonDialog builder = new CommonDialog(activity);
        builder.build();
        builder.setTitle(context.getString(R.string.note));
        builder.setMessage((CharSequence) context.getString(R.string.home_mode_not_compatible));
        builder.setPositiveButton(context.getString(R.string.ok), null);
        builder.show();
    }

    /**
     * Ignores replies with a non-zero result. Both accessory types are read from the reply info,
     * then the refresh is posted to the activity's UI thread.
     */
    private void syncDeviceStatus() {
        if (response.getResult() != 0) return;
        try {
            dustBoxType = response.getInfo().get("dustBox_type").getAsInt();
            mopType = response.getInfo().get("mop_type").getAsInt();
            activity.runOnUiThread(new RefreshScheduleRunnable(this));
        } catch (Exception exception) {
            RobotLog.logErrorWithException("ScheduleAddFragment", "syncDeviceStatus", exception);
        }
    }

    /**
     * Without a usable water tank or mop, water is forced off (10) whatever was chosen. Otherwise
     * medium (12) is applied only if no level has been chosen yet. The checked flags in
     * waterOptions are not changed.
     */
    final void refreshWaterLevel() {
        if (dustBoxType == 0 || dustBoxType == 1 || mopType == 0) {
            waterImage.setImageResource(R.drawable.ic_dropoff_black);
            waterText.setText(context.getString(R.string.home_mode_off));
            waterValue = 10;
        } else if (!isWaterValueSelect) {
            waterImage.setImageResource(R.drawable.ic_drop_2_black);
            waterText.setText(context.getString(R.string.home_mode_water_medium));
            waterValue = 12;
        }
    }

    @Override
    public void onClick(View v) {
        // Types 0 to 2 open a full select screen, and types 3 to 5 open the bottom options picker.
        switch (v.getId()) {
            case R.id.title_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.schedule_add_weeks_layout:
                openSelectFragment(0);
                break;
            case R.id.schedule_add_map_layout:
                openSelectFragment(1);
                break;
            case R.id.schedule_add_plan_layout:
                openSelectFragment(2);
                break;
            case R.id.schedule_add_twice_layout:
                toggleTwice();
                break;
            case R.id.schedule_add_mode_layout:
                showSelectPicker(3);
                break;
            case R.id.schedule_add_power_layout:
                showSelectPicker(4);
                break;
            case R.id.schedule_add_water_layout:
                // Same condition as refreshWaterLevel, so the water picker cannot open while water
                // is forced off.
                if (dustBoxType == 0 || dustBoxType == 1 || mopType == 0) {
                    showInstallWaterTankDialog();
                } else {
                    showSelectPicker(5);
                }
                break;
            case R.id.schedule_add_save_text:
                savePlanTime();
                break;
        }
    }

    /**
     * Takes the first checked entry. For example, index 1 (low) stores 11. The flag is set even
     * when nothing is checked, in which case the level stays as it was.
     */
    private void selectWaterLevel(List<SelectInfo> list) {
        isWaterValueSelect = true;
        for (int i = 0; i < list.size(); i++) {
            SelectInfo selectInfo = list.get(i);
            if (!selectInfo.isChecked()) continue;
            waterText.setText(selectInfo.getName());
            waterImage.setImageResource(selectInfo.getId());
            waterValue = i + 10;
            break;
        }
    }

    /**
     * Index i of the Monday-first list maps to bit (i + 1) % 7, so Monday plus Sunday gives (1 <<
     * 1) | (1 << 0) = 3. The shown text starts with a space.
     */
    private int selectWeekdays(List<SelectInfo> list) {
        int weekDays = 0;

        StringBuilder sb = new StringBuilder();
        String[] weekDayArray = context.getResources().getStringArray(R.array.weeks);
        for (int i = 0; i < list.size(); i++) {
            SelectInfo selectInfo = list.get(i);
            if (selectInfo.isChecked()) {
                sb.append(" " + weekDayArray[i]);
                // bit 0 is Sunday, the list starts on Monday
                int day = (i + 1) % 7;
                weekDays |= 1 << day;
            }
        }
        // With no day checked, the text reads none and the mask is 0, while repeat is left as it
        // was.
        if (TextUtils.isEmpty(sb))
            weeksText.setText(context.getString(R.string.none));
        else {
            weeksText.setText(sb.toString());
            repeat = 1;
        }
        RobotLog.info("ScheduleAddFragment", "weekDays : " + weekDays);

        return weekDays;
    }

    /**
     * Inverse of selectWeekdays. It walks the Monday-first array and tests bit (i + 1) % 7, so
     * mask 34 gives Monday (bit 1) and Friday (bit 5), with a leading space.
     */
    private String formatWeekdays(int weekdays) {
        if (weekdays == 0)
            return context.getString(R.string.none);

        StringBuilder sb = new StringBuilder();
        String[] weekDayArray = context.getResources().getStringArray(R.array.weeks);
        for (int i = 0; i < 7; i++) {
            int day = (i + 1) % 7;
            int bit = (weekdays >> day) & 1;
            if (1 == bit)
                sb.append(" " + weekDayArray[i]);
        }
        return sb.toString();
    }

    /**
     * The initial row is the option whose name equals the row's current text, and it falls back to
     * 0 when none matches. A type other than 3 to 5 leaves the list empty.
     */
    private void showSelectPicker(int type) {
        createOptionsPicker();

        this.selectType = type;

        scheduleAddItems.clear();
        int index = 0;
        switch (type) {
            case 3:
                for (int i = 0; i < modeOptions.size(); i++) {
                    SelectInfo selectInfo = modeOptions.get(i);
                    scheduleAddItems.add(new ScheduleAddItem(i, selectInfo.getName(), selectInfo.getId()));
                    if (TextUtils.equals(modeText.getText().toString(), selectInfo.getName()))
                        index = i;
                }
                break;
            case 4:
                for (int i = 0; i < powerOptions.size(); i++) {
                    SelectInfo selectInfo = powerOptions.get(i);
                    scheduleAddItems.add(new ScheduleAddItem(i, selectInfo.getName(), selectInfo.getId()));
                    if (TextUtils.equals(powerText.getText().toString(), selectInfo.getName()))
                        index = i;
                }
                break;
            case 5:
                for (int i = 0; i < waterOptions.size(); i++) {
                    SelectInfo selectInfo = waterOptions.get(i);
                    scheduleAddItems.add(new ScheduleAddItem(i, selectInfo.getName(), selectInfo.getId()));
                    if (TextUtils.equals(waterText.getText().toString(), selectInfo.getName()))
                        index = i;
                }
                break;
        }
        optionsPicker.b(index);
        optionsPicker.a(scheduleAddItems);
        optionsPicker.a(new ScheduleDismissListener(this));
        // The picker is shown only while the activity is not finishing, and only when its own
        // check passes.
        if (!activity.isFinishing() && !optionsPicker.h())
            optionsPicker.j();
    }

    /**
     * Configures a ScheduleSelectFragment for the type and switches to it, with a
     * ScheduleAddSelectListener that refers back to this fragment.
     */
    private void openSelectFragment(int type) {
        ScheduleSelectFragment scheduleSelectFragment = new ScheduleSelectFragment();
        scheduleSelectFragment.setMode(type);
        switch (type) {
            case 0:
                // A repeat of 0 opens the day list with nothing selected, even when a mask is
                // stored.
                if (repeat == 0)
                    scheduleSelectFragment.setRepeatWeeks(0);
                else
                    scheduleSelectFragment.setRepeatWeeks(weekdays);
                break;
            case 4:
                scheduleSelectFragment.setSelectList(powerOptions);
                // Passes the twice switch state so the power list knows twice cleaning is on.
                scheduleSelectFragment.setIncompatible(twiceSwitch.isChecked());
                break;
            case 5:
                scheduleSelectFragment.setSelectList(waterOptions);
                break;
            case 3:
                scheduleSelectFragment.setSelectList(modeOptions);
                break;
            case 1:
                // Without maps or plans, the method returns and no screen opens.
                if (mapInfoList == null || mapInfoList.isEmpty()) return;
                scheduleSelectFragment.setMapInfos(mapId, mapInfoList);
                break;
            case 2:
                if (planInfoList == null || planInfoList.isEmpty()) return;
                scheduleSelectFragment.setSelectedPlan(planId, planInfoList);
                break;
        }
        scheduleSelectFragment.setSelectListener(new ScheduleAddSelectListener(this));
        ((ActivityMain) activity).switchFragment(this, scheduleSelectFragment);
    }

    /**
     * Besides finding views, it sets the title and chooses today as the default day.
     */
    private void bindViews(View v) {
        titleBack = (ImageView) v.findViewById(R.id.title_back);
        titleName = (TextView) v.findViewById(R.id.title_name);
        saveText = (TextView) v.findViewById(R.id.schedule_add_save_text);

        timePicker = (TimePicker) v.findViewById(R.id.schedule_add_picker);

        weeksLayout = (RelativeLayout) v.findViewById(R.id.schedule_add_weeks_layout);
        mapLayout = (RelativeLayout) v.findViewById(R.id.schedule_add_map_layout);
        planLayout = (RelativeLayout) v.findViewById(R.id.schedule_add_plan_layout);
        twiceLayout = (RelativeLayout) v.findViewById(R.id.schedule_add_twice_layout);
        modeLayout = (RelativeLayout) v.findViewById(R.id.schedule_add_mode_layout);
        powerLayout = (RelativeLayout) v.findViewById(R.id.schedule_add_power_layout);
        waterLayout = (RelativeLayout) v.findViewById(R.id.schedule_add_water_layout);

        weeksText = (TextView) v.findViewById(R.id.schedule_add_weeks_text);
        mapText = (TextView) v.findViewById(R.id.schedule_add_map_text);
        planText = (TextView) v.findViewById(R.id.schedule_add_plan_text);
        modeText = (TextView) v.findViewById(R.id.schedule_add_mode_text);
        powerText = (TextView) v.findViewById(R.id.schedule_add_power_text);
        waterText = (TextView) v.findViewById(R.id.schedule_add_water_text);

        modeImage = (ImageView) v.findViewById(R.id.schedule_add_mode_image);
        powerImage = (ImageView) v.findViewById(R.id.schedule_add_power_image);
        waterImage = (ImageView) v.findViewById(R.id.schedule_add_water_image);

        twiceSwitch = (Switch) v.findViewById(R.id.schedule_add_twice_switch);

        titleName.setText(context.getString(R.string.schedule_add));

        // The marquee scrolls only while the view is selected, so single line, focus and selection
        // are all set.
        titleName.setSingleLine(true);
        titleName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleName.setFocusable(true);
        titleName.setMarqueeRepeatLimit(-1);
        titleName.setFocusableInTouchMode(true);
        titleName.setSelected(true);

        initTimePicker();
        // Finds today's index in the Monday-first array and turns it into a bit. Wednesday is
        // index 2, which gives bit 3, so weekdays is 8.
        String dayOfWeek = getCurrentWeekName();
        weeksText.setText(getCurrentWeekName());
        String[] weekDays = context.getResources().getStringArray(R.array.weeks);
        for (int i = 0; i < weekDays.length; i++) {
            if (TextUtils.equals(dayOfWeek, weekDays[i])) {
                int day = (i + 1) % 7;
                weekdays = 1 << day;
                break;
            }
        }
    }

    /**
     * Hour and minute wheels hold zero-padded "00" to "23" and "00" to "59". Their start positions
     * come from the clock time set just before this call in onCreateView.
     */
    private void initLoopViews(View v) {
        hourLoopView = (com.quadanex.cleanrobot.view.loopview.LoopView) v.findViewById(R.id.loopView1);
        minuteLoopView = (com.quadanex.cleanrobot.view.loopview.LoopView) v.findViewById(R.id.loopView2);

        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                list.add("0" + i);
            } else {
                list.add("" + i);
            }
        }

        hourLoopView.setTextGravity(true);

        hourLoopView.setListener(new ScheduleAddStartListener(this));
        hourLoopView.setItems(list);
        hourLoopView.setInitPosition(hourOfDay);
        hourLoopView.setTextSize(18.0f);


        list = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                list.add("0" + i);
            } else {
                list.add("" + i);
            }
        }

        minuteLoopView.setTextGravity(false);

        minuteLoopView.setListener(new ScheduleAddEndListener(this));
        minuteLoopView.setItems(list);
        minuteLoopView.setInitPosition(minuteOfHour);
        minuteLoopView.setTextSize(18.0f);
    }

    /**
     * The first checked entry's id becomes planId; with none checked, the old planId is kept. The
     * name is then looked up in planInfoList, and plan 1 is shown as whole cleaning.
     */
    private void selectPlan(List<SelectInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            SelectInfo selectInfo = list.get(i);
            if (selectInfo.isChecked()) {
                planId = selectInfo.getId();
                break;
            }
        }
        for (MapInfo.PlanInfo myPlanInfo : planInfoList) {
            if (planId == myPlanInfo.getPlanId()) {
                String planName = myPlanInfo.getPlanName();
                if (planId == 1)
                    planName = context.getString(R.string.home_whole_cleaning);
                planText.setText(planName);
                break;
            }
        }
    }

    /**
     * Stores the list index as powerValue, so turbo gives 3. The twice switch is not checked here.
     */
    private void selectPower(List<SelectInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            SelectInfo selectInfo = list.get(i);
            if (selectInfo.isChecked()) {
                powerText.setText(selectInfo.getName());
                powerImage.setImageResource(selectInfo.getId());
                powerValue = i;
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_schedule_add, container, false);
        bindViews(view);

        // The time must be set before initLoopViews, which reads it for the wheel positions.
        final Calendar now = Calendar.getInstance();
        hourOfDay = now.get(Calendar.HOUR_OF_DAY);
        minuteOfHour = now.get(Calendar.MINUTE);
        initLoopViews(view);
        setClickListeners();
        // A failure while filling the form is logged, and the view is still returned with whatever
        // was set up to that point.
        try {
            applyPlanTime();
        } catch (Exception e) {
            RobotLog.logErrorWithException("ScheduleAddFragment", "initData Exception", e);
        }
        return view;
    }

    /**
     * Must be called before the view is created. Passing a null plan starts a new schedule.
     */
    public void setPlanTimeInfo(PlanTimeInfo planTimeInfo, ArrayList<MapInfo> mapInfoList) {
        this.planTimeInfo = planTimeInfo;
        this.mapInfoList = mapInfoList;
    }

    @Override
    public void onMessageReceived(int flag, int serNum, String methodName, byte[] buffer, int nLen) {
        super.onMessageReceived(flag, serNum, methodName, buffer, nLen);
        // response is read after the superclass call; a null response means there is nothing to
        // handle.
        if (response == null) {
            return;
        }
        switch (flag) {
            case 3500:
                syncDeviceStatus();
                break;
            // Save reply: closes the loading dialog opened by savePlanTime and runs a
            // ScheduleOrderTask on the UI thread.
            case 3512:
                dismissLoadingDialog();
                activity.runOnUiThread(new ScheduleOrderTask(this));
                break;
        }
    }

    /**
     * Converts the option index to the device value through modeValueMap. Choosing auto (1) also
     * clears the twice switch, matching the rule in toggleTwice.
     */
    private void selectMode(List<SelectInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            SelectInfo selectInfo = list.get(i);
            if (!selectInfo.isChecked()) continue;
            modeText.setText(selectInfo.getName());
            modeImage.setImageResource(selectInfo.getId());
            cleanMode = modeValueMap.get(i);
            if (cleanMode == 1)
                twiceSwitch.setChecked(false);
            break;
        }
    }

    /**
     * Routes a result by type: 0 days, 1 map, 2 plan, 3 mode, 4 power, 5 water. A day result
     * replaces the whole mask.
     */
    void onSelectCallback(int selectType, List<SelectInfo> list) {
        RobotLog.info("ScheduleAddFragment", "doCallBack -> selectType : " + selectType);
        switch (selectType) {
            case 3:
                selectMode(list);
                break;
            case 4:
                selectPower(list);
                break;
            case 5:
                selectWaterLevel(list);
                break;
            case 0:
                weekdays = selectWeekdays(list);
                break;
            case 1:
                selectMap(list);
                break;
            case 2:
                selectPlan(list);
                break;
        }
    }

    /**
     * A new map resets the plan to 1 (whole cleaning) and switches planInfoList to that map's
     * plans. If the chosen id matches no map, only mapId changes.
     */
    private void selectMap(List<SelectInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            SelectInfo selectInfo = list.get(i);
            if (selectInfo.isChecked()) {
                mapId = selectInfo.getId();
                break;
            }
        }
        for (MapInfo myMapInfo : mapInfoList) {
            if (mapId != myMapInfo.getMapId()) continue;
            planId = 1;
            planInfoList = myMapInfo.getPlanInfoList();
            if (TextUtils.isEmpty(myMapInfo.getMapName()))
                mapText.setText(context.getString(R.string.home_map_name));
            else mapText.setText(myMapInfo.getMapName());
            planText.setText(context.getString(R.string.home_whole_cleaning));
            break;
        }
    }

}
