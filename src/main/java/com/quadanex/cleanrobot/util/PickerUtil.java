/*
 * Restyles the platform time and number pickers, and formats and grades times. The picker helpers
 * reach into platform internals: each spinner is found by a system resource id, and a private
 * divider field is set by reflection. On platforms whose layout differs, the tint quietly does
 * nothing.
 */
package com.quadanex.cleanrobot.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.quadanex.cleanrobot.R;

import java.lang.reflect.Field;

public class PickerUtil {
    /**
     * TimePicker设置分割线颜色
     */
    public static void tintTimePickerDividers(Context context, TimePicker tp) {
        Resources systemResources = Resources.getSystem();
        // These ids belong to the platform's own TimePicker layout, so they are looked up in the
        // system resources rather than in the app's R class.
        int hour_numberpicker_id = systemResources.getIdentifier("hour", "id", "android");
        int minute_numberpicker_id = systemResources.getIdentifier("minute", "id", "android");
        int ampm_numberpicker_id = systemResources.getIdentifier("amPm", "id", "android");


        NumberPicker hourNumberPicker = (NumberPicker) tp.findViewById(hour_numberpicker_id);
        NumberPicker minuteNumberPicker = (NumberPicker) tp.findViewById(minute_numberpicker_id);
        NumberPicker ampmNumberPicker = (NumberPicker) tp.findViewById(ampm_numberpicker_id);

        tintNumberPickerDivider(context, hourNumberPicker);
        tintNumberPickerDivider(context, minuteNumberPicker);
        tintNumberPickerDivider(context, ampmNumberPicker);
    }

    /**
     * NumberPicker设置分割线颜色
     */
    public static void tintNumberPickerDivider(Context context, NumberPicker numberPicker) {
        int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            try {
                // mSelectionDivider is private to NumberPicker. Replacing it with a ColorDrawable
                // and invalidating makes the selection lines draw in theme_background_gray.
                Field f = numberPicker.getClass().getDeclaredField("mSelectionDivider");
                f.setAccessible(true);
                f.set(numberPicker, new ColorDrawable(context.getResources().getColor(R.color.theme_background_gray)));
                //重画以显示颜色更改
                numberPicker.invalidate();
            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            }
        }
    }

    /**
     * 时间输出格式 H:mm
     */
    public static String formatTime(Context context, int hourOfDay, int minutes) {
        StringBuilder sb = new StringBuilder();
        // Only minutes are zero-padded: 9 and 5 give "9:05", and 14 and 30 give "14:30".
        sb.append(hourOfDay).append(":").append(String.format("%02d", minutes));
        return sb.toString();
    }

    /**
     * 时间等级划分（time < 100 时原样返回，否则按 time - 100 划分）：
     * 1   [ 0 - 15]
     * 2   (15 - 55)
     * 3   [55 - 90)
     * 4   >= 90
     */
    public static int getTimeLevel(int time) {
        // Examples: 3 stays 3; 170 becomes 70, giving 3; 115 becomes 15, giving 1; 116 becomes 16,
        // giving 2; 190 becomes 90, giving 4.
        if (time < 100) {
            return time;
        } else {
            time = time - 100;
        }

        if (time >= 90) {
            return 4;
        } else if (time >= 55) {
            return 3;
        } else if (time > 15) {
            return 2;
        }
        return 1;
    }


}
