package com.quadanex.cleanrobot.bean;

/**
 * One row of the schedule editor's option picker (mode, power or water): its index in the option
 * list, the name shown and its icon.
 */
public class ScheduleAddItem {
    private int index;
    private String name;
    private int iconRes;

    public ScheduleAddItem(int index, String name, int iconRes) {
        this.index = index;
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getPickerViewText() {
        return name;
    }

    @Override
    public String toString() {
        return getPickerViewText();
    }
}
