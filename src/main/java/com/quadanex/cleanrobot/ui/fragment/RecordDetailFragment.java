/*
 * Shows one cleaning-history entry. setHistoryInfo supplies the record, and onCreateView registers
 * for bridge messages, binds views, fills text and mode icons, and then asks the native layer for
 * the record's map image. Replies arrive in onMessageReceived: a map image is decoded into bitmap
 * and passed to RecordMapUpdater on the UI thread, and a successful delete reply pops this
 * fragment. getBackgroundBounds scans bitmap for content, and onDestroy recycles it.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.HistoryInfo;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.view.ScaleImageView2;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

public class RecordDetailFragment extends BaseFragment
{
    /**
     * Decoded record map. It is set in onMapImageReceived, read by getBackgroundBounds and
     * recycled and cleared in onDestroy.
     */
    Bitmap bitmap;
    private TextView areaText;
    private TextView areaTimeText;
    private ImageView backImage;
    private TextView cleanModeText;
    private ImageView cleanModeImage;
    private ImageView cleanPowerImage;
    private TextView cleanPowerText;
    private TextView cleanWaterText;
    private ImageView cleanWaterImage;
    private RelativeLayout cleanWaterLayout;
    private TextView deleteText;
    private HistoryInfo historyInfo;
    ScaleImageView2 mapImage;
    private TextView mapText;
    private TextView planText;
    private TextView timeText;
    private TextView titleName;

    /**
     * Codes 10 to 13 map to off, low, medium and high water. For example, 12 shows the medium text
     * with ic_drop_2_black. Any other code hides the whole water row and leaves its text
     * untouched.
     */
    private void showWaterLevel(HistoryInfo historyinfo)
    {
        int i = historyinfo.getWaterLevel();
        Object obj;
        int j;
        switch (i)
        {
        default:
            cleanWaterLayout.setVisibility(View.GONE);
            return;

        case 10:
            obj = context.getString(R.string.home_mode_off);
            j = R.drawable.ic_dropoff_black;
            break;

        case 11:
            obj = context.getString(R.string.home_mode_water_low);
            j = R.drawable.ic_drop_1_black;
            break;

        case 12:
            obj = context.getString(R.string.home_mode_water_medium);
            j = R.drawable.ic_drop_2_black;
            break;

        case 13:
            obj = context.getString(R.string.home_mode_water_high);
            j = R.drawable.ic_drop_3_black;
            break;
        }
        cleanWaterText.setText(((CharSequence) (obj)));
        cleanWaterImage.setImageResource(j);
    }

    //找出非背景色像素所在的边界矩形
    final int[] getBackgroundBounds(){
        // Requires bitmap to be non-null. Returns the box as {left, right, top, bottom}, not as x,
        // y, width and height.
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.e("RecordDetailFragment", "getPixColor: --->>> width : " + width + " ,height " + height);

        //复制Bitmap的像素值到数组中
        int[] pixs = new int[width * height];
        // A stride equal to the width packs the rows back to back, so pixel (x, y) sits at index y
        // × width + x.
        bitmap.getPixels(pixs, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        Set<Integer> set = new HashSet<>();
        // left and top start past the far edge and right and bottom start at 0, so any content
        // pixel pulls them in toward it.
        left = width;
        top = height;


        int offset = 0;
        // A pixel counts as background only on an exact ARGB match with this value; any other
        // colour counts as content.
        int bg_pixel = -1842202;
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                if (pixs[offset] != bg_pixel){
                    if (x < left){
                        left = x;
                    }

                    if (x > right){
                        right = x;
                    }

                    if (y < top){
                        top = y;
                    }

                    if (y > bottom){
                        bottom = y;
                    }
                }
                // The set of distinct colours is used only for the log line below.
                set.add(pixs[offset]);
                offset = offset + 1;

            }
        }

        Log.e("RecordDetailFragment", "getPixColor: --->>> Set : " + set);
        Log.e("RecordDetailFragment", "getPixColor: --->>> bg_pixel : " + bg_pixel);
        Log.i("RecordDetailFragment", "getPixColor: " +
                " left : " + left +
                ", right : " + right +
                ", top : " + top +
                ", bottom : " + bottom);

        // Returns null when there is no content, because left stays at width and right at 0. It
        // also returns null when the box is a single row or column, so one content pixel at (5, 7)
        // gives left = right = 5 and null.
        if (left >= right || top >= bottom){
            return null;
        }

        return new int[] {left, right, top, bottom};

    }

    private void initData()
    {
        // With no record set, the view stays at its layout defaults and no map image is requested.
        if(historyInfo == null)
        {
            return;
        }
        RobotLog.info("RecordDetailFragment", (new StringBuilder()).append("initData -> mHistoryInfo : ").append(historyInfo).toString());
        DecimalFormat decimalformat = new DecimalFormat("#0.0");
        String s;
        // The raw area is scaled by 0.01 and formatted to one decimal. For example, 1234 becomes
        // 12.34, shown as "12.3"; zero or negative values show "0".
        if (historyInfo.getTotalArea() > 0)
        {
            double d = historyInfo.getTotalArea();
            Double.isNaN(d);
            s = decimalformat.format(d * 0.010000000000000001D);
        } else
        {
            s = "0";
        }
        // The clean rate is shown as-is in the time field and is labelled in minutes in the
        // combined line.
        String s_cleanrate = String.valueOf(historyInfo.getCleanRate());
        timeText.setText(s_cleanrate);
        areaText.setText(s);
        // Joins the area text and the clean-rate text, each with its unit, into one summary line.
        areaTimeText.setText((new StringBuilder()).append(s).append(" m\262  ").append(s_cleanrate).append(" min").toString());
        String s_mapname = historyInfo.getMapName();
        // Empty map or plan names keep whatever text the layout already holds.
        if (!TextUtils.isEmpty(s_mapname))
        {
            mapText.setText(s_mapname);
        }
        String s_planname = historyInfo.getPlanName();
        if (!TextUtils.isEmpty(s_planname))
        {
            planText.setText(s_planname);
        }
        showCleanType(historyInfo);
        showEcoMode(historyInfo);
        showWaterLevel(historyInfo);
        // The image reply comes back asynchronously as dataType 2 with command 50001 and is
        // handled in onMapImageReceived.
        NativeCaller.GetdeviceCleanRecordImage((int)historyInfo.getTaskId());
    }

    private void setClickListeners()
    {
        backImage.setOnClickListener(this);
        deleteText.setOnClickListener(this);
    }

    /**
     * The task id is read once, when the dialog is built, and handed to RecordDetailClickListener.
     * The delete outcome arrives later as command 3006.
     */
    private void showDeleteDialog()
    {
        if(historyInfo == null)
        {
            return;
        }
        String msg = context.getString(R.string.clean_record_sure_delete_clean_record);
        long l = historyInfo.getTaskId();
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(msg);
        dialog.setPositiveButton(context.getString(R.string.ok), new RecordDetailClickListener(this, l));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    @Override
    public void onDestroy()
    {
        // The bitmap is recycled before super.onDestroy, and the field is nulled so nothing later
        // touches the recycled pixels.
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.title_back:
            getFragmentManager().popBackStack();
            break;
        case R.id.record_detail_delete_text:
            showDeleteDialog();
            break;
        default:
            break;
        }
    }

    private void initViews(View view)
    {
        backImage = (ImageView)view.findViewById(R.id.title_back);
        titleName = (TextView)view.findViewById(R.id.title_name);
        deleteText = (TextView)view.findViewById(R.id.record_detail_delete_text);
        areaText = (TextView)view.findViewById(R.id.record_detail_area_text);
        timeText = (TextView)view.findViewById(R.id.record_detail_time_text);
        mapImage = (ScaleImageView2)view.findViewById(R.id.record_detail_map_image);
        cleanModeText = (TextView)view.findViewById(R.id.record_detail_clean_mode_text);
        cleanModeImage = (ImageView)view.findViewById(R.id.record_detail_clean_mode_image);
        cleanPowerText = (TextView)view.findViewById(R.id.record_detail_clean_power_text);
        cleanPowerImage = (ImageView)view.findViewById(R.id.record_detail_clean_power_image);
        areaTimeText = (TextView)view.findViewById(R.id.record_detail_area_time_text);
        mapText = (TextView)view.findViewById(R.id.record_detail_map_text);
        planText = (TextView)view.findViewById(R.id.record_detail_plan_text);
        cleanWaterText = (TextView)view.findViewById(R.id.record_detail_clean_water_text);
        cleanWaterImage = (ImageView)view.findViewById(R.id.record_detail_clean_water_image);
        cleanWaterLayout = (RelativeLayout)view.findViewById(R.id.record_detail_clean_water_layout);
        titleName.setText(context.getString(R.string.clean_detail_title));
    }

    /**
     * Code 0 shows turbo, 2 shows eco and 3 shows off. Every other code, including 1, falls to
     * normal.
     */
    private void showEcoMode(HistoryInfo historyinfo)
    {
        int i = historyinfo.getEcoMode();
        String s;
        int j;
        switch (i)
        {
        case 0:
            s = context.getString(R.string.home_mode_turbo);
            j = R.drawable.ic_turbo_black;
            break;

        default:
            s = context.getString(R.string.home_mode_normal);
            j = R.drawable.ic_normal_black;
            break;

        case 3:
            s = context.getString(R.string.home_mode_off);
            j = R.drawable.ic_poweroff_black;
            break;

        case 2:
            s = context.getString(R.string.home_mode_eco);
            j = R.drawable.ic_eco_black;
            break;
        }
        cleanPowerText.setText(s);
        cleanPowerImage.setImageResource(j);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // Registration happens before initData sends its image request, so the reply can reach
        // this fragment.
        super.onCreateView(layoutinflater, viewgroup, bundle);
        // Registered before initData asks for the map image, so its reply comes here.
        BridgeService.setMessageCallbackInterface(this);
        View view = layoutinflater.inflate(R.layout.fragment_record_detail, viewgroup, false);
        initViews(view);
        setClickListeners();
        initData();
        return view;
    }

    /**
     * Must be called before onCreateView, because initData reads the record only there.
     */
    public void setHistoryInfo(HistoryInfo HistoryInfo1)
    {
        historyInfo = HistoryInfo1;
    }

    @Override
    public void onMessageReceived(int rs_cmd, int dataType, String data, byte[] bytesData, int length)
    {
        // The response field checked below is inherited from BaseFragment.
        super.onMessageReceived(rs_cmd, dataType, data, bytesData, length);
        RobotLog.info("RecordDetailFragment", (new StringBuilder()).append("rs_cmd : ").append(rs_cmd).append(", dataType : ").append(dataType).append(", length : ").append(length).toString());
        // dataType 2 carries binary map data, and dataType 0 with command 3006 and result 0
        // confirms a delete and closes the screen. Every other combination is ignored.
        if (dataType != 0)
        {
            if (dataType == 2)
            {
                onMapImageReceived(rs_cmd, bytesData, length);
            }
        } else
        if (rs_cmd == 3006 && response != null && response.getResult() == 0)
        {
            getFragmentManager().popBackStack();
            return;
        }
    }

    private void onMapImageReceived(int rs_cmd, byte[] bytesData, int length)
    {
        // Only command 50001 with a non-empty payload is handled. A non-null response with a
        // non-zero result requests the image again instead of decoding it.
        if (rs_cmd == 50001 && length > 0)
        {
            if (response != null && response.getResult() != 0)
            {
                // 获取失败时重新请求记录图片
                NativeCaller.GetdeviceCleanRecordImage((int)historyInfo.getTaskId());
            } else
            {
                try
                {
                    // decodeByteArray returns null for bytes it cannot decode; the getWidth call
                    // then throws, and the catch below logs the error.
                    bitmap = BitmapFactory.decodeByteArray(bytesData, 0, length);
                    RobotLog.info("RecordDetailFragment", (new StringBuilder()).append("mBitmap : ").append(bitmap.getWidth()).append(", ").append(bitmap.getHeight()).toString());
                    // View updates are posted to the UI thread through RecordMapUpdater rather
                    // than made from this callback.
                    activity.runOnUiThread(new RecordMapUpdater(this));
                }
                catch (Exception exception)
                {
                    RobotLog.logErrorWithException("RecordDetailFragment", "bitmap decodeByteArray ", exception);
                }
            }
        }
    }

    /**
     * The nested switches amount to one lookup. Codes 3 and 5 show spot, 1 shows auto, 6 spiral, 7
     * edge, 8 scrubbing and 9 area. Codes 4, 20, 30 and 40 show low power, with an auto, auto,
     * scrubbing and edges icon in that order. Codes 31 to 33 show the tank or mop missing texts,
     * and anything else shows auto.
     */
    private void showCleanType(HistoryInfo historyinfo)
    {
        int i = historyinfo.getCleanType();
        String s;
        int j;
        switch (i)
        {
        default:
            switch (i)
            {
            default:
                switch (i)
                {
                default:
                    s = context.getString(R.string.home_mode_auto);
                    j = R.drawable.ic_auto_black;
                    break;

                case 4:
                    s = context.getString(R.string.clean_detail_low_power);
                    j = R.drawable.ic_auto_black;
                    break;

                case 40:
                    s = context.getString(R.string.clean_detail_low_power);
                    j = R.drawable.ic_edges_black;
                    break;

                case 30:
                    s = context.getString(R.string.clean_detail_low_power);
                    j = R.drawable.ic_scrubbing_black;
                    break;

                case 31:
                    s = context.getString(R.string.clean_detail_water_tank_missing);
                    j = R.drawable.ic_scrubbing_black;
                    break;

                case 32:
                    s = context.getString(R.string.clean_detail_mop_missing);
                    j = R.drawable.ic_scrubbing_black;
                    break;

                case 33:
                    s = context.getString(R.string.clean_detail_water_tank_mop_missing);
                    j = R.drawable.ic_scrubbing_black;
                    break;

                case 7:
                    s = context.getString(R.string.home_mode_edge);
                    j = R.drawable.ic_edges_black;
                    break;

                case 6:
                    s = context.getString(R.string.home_mode_spiral);
                    j = R.drawable.ic_spiral_black;
                    break;

                case 8:
                    s = context.getString(R.string.home_mode_scrubbing);
                    j = R.drawable.ic_scrubbing_black;
                    break;

                case 9:
                    s = context.getString(R.string.home_mode_area);
                    j = R.drawable.ic_areaclean_black;
                    break;

                }
                break;

            case 1:
                s = context.getString(R.string.home_mode_auto);
                j = R.drawable.ic_auto_black;
                break;

            case 20:
                s = context.getString(R.string.clean_detail_low_power);
                j = R.drawable.ic_auto_black;
                break;
            }
            break;

        case 3:
        case 5:
            s = context.getString(R.string.home_mode_spot);
            j = R.drawable.ic_spot_black;
            break;
        }
        cleanModeText.setText(s);
        cleanModeImage.setImageResource(j);
    }

}
