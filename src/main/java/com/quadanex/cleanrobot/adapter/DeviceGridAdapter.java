/*
 * Binds a list of Device beans into grid cells that show the name, online state, battery level,
 * default marker, and a model picture and label. getView reuses cell views through
 * DeviceViewHolder. The device type and serial prefix choose the picture and series text. Each
 * bind hooks two per-position click listeners built with this adapter. The OnDeviceActionListener
 * given to setOnDeviceActionListener is kept in a package-visible field.
 */
package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.Device;
import com.quadanex.cleanrobot.util.PickerUtil;

import java.util.List;

public class DeviceGridAdapter extends BaseAdapter {
    static final String TAG = "f";

    private Context context;
    private List<Device> devices;
    OnDeviceActionListener listener;
    private int selectedPosition= -1;

    public DeviceGridAdapter(Context context, List<Device> devices) {
        super();
        this.context = context;
        this.devices=devices;
    }

    class DeviceViewHolder {
        RelativeLayout itemLayout;
        RelativeLayout selectLayout;
        ImageView selectImage;
        ImageView deviceImage;
        TextView modeText;
        TextView nameText;
        ImageView statusImage;
        TextView statusText;
        TextView batteryText;
        ImageView batteryImage;
    }

    @Override
    public int getCount() {
        return devices==null?0:devices.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions clamp to the last device. With 3 devices, count becomes 2 after
        // the pre-decrement, so position 5 returns devices.get(2). An empty or null list gives
        // null.
        int count=devices==null?0:devices.size();
        if(count==0){
            return null;
        }
        if(position>--count){
            return devices.get(count);
        }
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DeviceViewHolder holder;
        // A new cell is inflated only when there is none to recycle; otherwise the holder stored
        // in its tag is reused. Every view below is therefore set on each call, which clears what
        // a previous device left behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_main, null);
            holder = new DeviceViewHolder();
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.devices_item_layout);
            holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.devices_select_layout);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.devices_select_image);
            holder.deviceImage = (ImageView) convertView.findViewById(R.id.devices_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.devices_name_text);
            holder.modeText = (TextView) convertView.findViewById(R.id.devices_mode_name_text);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.devices_status_image);
            holder.statusText = (TextView) convertView.findViewById(R.id.device_status_text);
            holder.batteryText = (TextView) convertView.findViewById(R.id.devices_battery_text);
            holder.batteryImage = (ImageView) convertView.findViewById(R.id.home_battery_image_view);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        Device device = (Device)getItem(position);
        // New listeners are attached on every bind, so a recycled cell reports its current
        // position and not the one it was created for.
        holder.itemLayout.setOnClickListener(new DeviceClickListener(this,position));
        holder.selectLayout.setOnClickListener(new SelectClickListener(this,position));
        holder.nameText.setText(device.getAlias());
        // getTimeLevel turns the power value into a level, which setBatteryIcon maps to one of
        // four icons.
        int timeLever=PickerUtil.getTimeLevel(device.getPowerValue());
        setBatteryIcon(holder.batteryImage, timeLever);
        // Only a default id of exactly 1 shows the active tick; any other value shows the inactive
        // one.
        if(device.getDefaultID()==1){
            holder.selectImage.setImageResource(R.drawable.ic_tick_radioactive);
        }else{
            holder.selectImage.setImageResource(R.drawable.ic_tick_inact);
        }
        // A status of 1 counts as online; every other value is shown as offline in gray.
        if (device.getStatus() == 1) {
            holder.statusText.setText(R.string.setting_online);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.text_black));
            holder.statusImage.setImageResource(R.drawable.ic_dot_black);
        } else {
            holder.statusText.setText(R.string.setting_offline);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.text_gray));
            holder.statusImage.setImageResource(R.drawable.ic_dot_grey);
        }

        // This is set as a base label before the switch, and every branch below overwrites it.
        holder.modeText.setText(context.getString(R.string.setting_device_series_3690));
        String devsn = device.getDevsn();
        // Type and serial prefix together pick the picture and label. A type other than 4 or 9
        // falls back to the same picture and label as a type 4 serial with no matching prefix.
        switch (device.getDeviceType()) {
            case 4:
                if (devsn.startsWith("5436")) {
                    holder.deviceImage.setImageResource(R.drawable.robot_3490);
                    holder.modeText.setText("Conga 3790");
                } else {
                    holder.deviceImage.setImageResource(R.drawable.robot_3690);
                    holder.modeText.setText(context.getString(R.string.setting_device_series_3690));
                }
                break;
            case 9:
                if (devsn.startsWith("5415")) {
                    holder.deviceImage.setImageResource(R.drawable.robot_3290);
                    holder.modeText.setText(context.getString(R.string.setting_device_series_3290));
                }
                else if (devsn.startsWith("5434")) {
                    holder.deviceImage.setImageResource(R.drawable.robot_3290);
                    holder.modeText.setText("Conga 3390");
                }else if (devsn.startsWith("5435")) {
                    holder.deviceImage.setImageResource(R.drawable.robot_3490);
                    holder.modeText.setText("Conga 3590");
                }
                else {
                    holder.deviceImage.setImageResource(R.drawable.robot_3490);
                    holder.modeText.setText(context.getString(R.string.setting_device_series_3490));
                }
                break;
            default:
                holder.deviceImage.setImageResource(R.drawable.robot_3690);
                holder.modeText.setText(context.getString(R.string.setting_device_series_3690));
                break;
        }
        return convertView;
    }

    private void setBatteryIcon(ImageView batteryImage, int batteryVal) {
        // Levels 0 and 1 share the lowest icon, and 2 and 3 each have their own. Any other value,
        // including values above 3 or below 0, shows the fullest icon.
        switch (batteryVal) {
            case 0:
            case 1:
                batteryImage.setImageResource(R.drawable.ic_bat_lvl_1);
                break;
            case 2:
                batteryImage.setImageResource(R.drawable.ic_bat_lvl_2);
                break;
            case 3:
                batteryImage.setImageResource(R.drawable.ic_bat_lvl_3);
                break;
            default:
                batteryImage.setImageResource(R.drawable.ic_bat_lvl_4);
                break;
        }
    }

    public void setOnDeviceActionListener(OnDeviceActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for a tap on a cell and a tap on its select area; both receive the cell's
     * position.
     */
    public interface OnDeviceActionListener {
        void onDeviceClick(int position);

        void onSelectClick(int position);
    }
}
