/*
 * Lists past cleaning records with a map thumbnail, a timestamp title, the area and a numeric
 * value, and opens a full-screen map preview when the thumbnail is tapped. Thumbnails and previews
 * come from the shared ImageCache, looked up by AppState.recordId and the record's task id. A
 * thumbnail tap goes through MapImageClickListener to showPreview, which lazily builds one dialog
 * kept in previewDialog. Tapping the preview image closes it through DialogDismissListener, which
 * reads that same field.
 */
package com.quadanex.cleanrobot.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.HistoryInfo;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.ImageCache;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryMapAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HistoryInfo> histories;
    private ImageCache bitmapCache;
    private SimpleDateFormat dateFormat;
    /**
     * One Date is reused for every row, and getView resets its time before each format. This
     * depends on rows being bound on a single thread.
     */
    private Date date;

    Dialog previewDialog;
    private View previewView;
    private ImageView previewImage;

    public HistoryMapAdapter(Context context, ArrayList<HistoryInfo> list, ImageCache imagePath) {
        this.context = context;
        histories = list;
        bitmapCache = imagePath;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        date = new Date(0);
    }

    class HistoryViewHolder {
        ImageView mapImage;
        TextView nameText;
        TextView areaText;
        TextView timeText;
    }


    @Override
    public int getCount() {
        return histories == null ? 0 : histories.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no item object; getView reads histories directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HistoryViewHolder holder;
        if (convertView == null) {
            holder = new HistoryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.history_map_list_item, null);
            holder.mapImage = (ImageView) convertView.findViewById(R.id.history_map_item_map_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.history_map_item_name_text);
            holder.areaText = (TextView) convertView.findViewById(R.id.history_map_item_clean_area_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.history_map_item_clean_time_text);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        HistoryInfo history = histories.get(position);
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        // Area is stored in hundredths, so with the #0.00 pattern 1234 becomes 12.34 and 5 becomes
        // 0.05.
        double areaDouble = history.getTotalArea() * 0.01;
        String text = decimalFormat.format(areaDouble);
        long timeLong = history.getTaskId();
        int time = history.getCleanRate();
        // The task id also serves as a timestamp in seconds; it is scaled to milliseconds before
        // being formatted into the row title.
        date.setTime(timeLong * 1000);
        String name = dateFormat.format(date);
        holder.nameText.setText(name);
        holder.areaText.setText(text);
        holder.timeText.setText(String.valueOf(time));
        // On a cache miss the row shows a placeholder icon, which also replaces any bitmap left on
        // a recycled row.
        Bitmap loadedImage = bitmapCache.getImage(AppState.recordId, timeLong);
        if (loadedImage != null) {
            holder.mapImage.setImageBitmap(loadedImage);
        } else {
            holder.mapImage.setImageResource(R.drawable.icon_map);
        }
        setImageClickListener(holder, position);
        return convertView;
    }

    private void setImageClickListener(HistoryViewHolder holder, int position) {
        holder.mapImage.setOnClickListener(new MapImageClickListener(this,position));
    }

    final void showPreview(int position) {
        // One dialog is created on first use and kept for later previews.
        if (previewDialog == null) {
            previewDialog = new AlertDialog.Builder(context, R.style.Theme_Light_Dialog).create();
        }
        // If the dialog is already visible the tap is ignored, so repeated taps never stack
        // previews.
        if (!previewDialog.isShowing()) {
            previewDialog.show();
            // The content is installed after show(), once the dialog has built its own layout on
            // first display. A new view is inflated for each preview.
            previewView = View.inflate(context, R.layout.dialog_show_image, null);
            previewDialog.getWindow().setContentView(previewView);
            WindowManager.LayoutParams params = previewDialog.getWindow().getAttributes();
            // Match-parent width and height make the preview fill the screen.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            previewDialog.getWindow().setAttributes(params);

            previewImage = (ImageView) previewView.findViewById(R.id.iv_dialog_image);
            previewDialog.setCancelable(true);
            previewImage.setOnClickListener(new DialogDismissListener(this));
            HistoryInfo history = histories.get(position);
            long taskId = history.getTaskId();
            RobotLog.info("HistoryMapListAdapter", "taskId : " + taskId);
            Bitmap loadedImage = bitmapCache.getImage(AppState.recordId,taskId);
            // The bitmap may be null when the cache has no entry, which leaves the preview blank.
            previewImage.setImageBitmap(loadedImage);
        }
    }
}
