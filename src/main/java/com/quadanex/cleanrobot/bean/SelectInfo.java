package com.quadanex.cleanrobot.bean;

/**
 * One row of a selection list. The id is a map head id, a plan id, or a drawable resource id,
 * depending on the list.
 */
public class SelectInfo {
    private String name;
    private int id;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
