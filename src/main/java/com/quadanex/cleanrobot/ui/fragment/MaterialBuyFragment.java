/*
 * Shows the detail screen for one consumable taken from the fragment arguments: its icon, name,
 * percentage and remaining time, plus a type-specific description and a tip whose leading keyword
 * is bold. The reset button opens a confirmation dialog, and the buy area opens a shop page picked
 * by type. A reset reply re-requests the consumables from the device, and the sync reply that
 * follows writes usage times into the shared list and posts MaterialRemainingTimeRunnable to the
 * UI thread. onCreateView fixes the order: bind views, set listeners, then fill data.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.google.gson.JsonObject;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.ConsumablesInfo;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.util.AppState;

import java.util.ArrayList;

/**
 * 耗材及购买 Fragment
 */
public class MaterialBuyFragment extends BaseFragment {

    private ImageView backButton;
    private ImageView materialImage;
    private TextView titleName;
    TextView percentText;
    TextView remainingText;
    private TextView contentText;
    private TextView tipText;
    private ImageView resetImage;
    private RelativeLayout buyLayout;
    /**
     * Index into consumablesList, read from the "Position" argument.
     */
    private int position;
    /**
     * List taken from the arguments; the sync reply writes usage times into its entries in place,
     * by index.
     */
    private ArrayList<ConsumablesInfo> consumablesList;
    /**
     * Entry at position; the reset dialog and the store link both act on it.
     */
    ConsumablesInfo consumablesInfo;

    /**
     * Opens a shop page in a viewing app, picking the page by consumable type: type 1 has its own
     * page, types 2 and 3 share one, type 4 has another, and any other type gets an empty address.
     * Only ActivityNotFoundException is caught; it is logged and nothing else happens.
     */
    private void openStore() {
        try {
            int i = consumablesInfo.getType();
            String url = "https://shop.example/es/repuestos/611-kit-de-repuestos.html";
            if (i == 1) {
                url = "https://shop.example/es/repuestos/608-cepillo-de-silicona.html";
            } else if (consumablesInfo.getType() == 2 || consumablesInfo.getType() == 3) {
                url = "https://shop.example/es/repuestos/611-kit-de-repuestos.html";
            } else if (consumablesInfo.getType() == 4) {
                url = "https://shop.example/es/repuestos/610-kit-de-mopas.html";
            } else {
                url = "";
            }
            // ACTION_VIEW lets the system choose an app that can show the parsed address.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            RobotLog.error("MaterialFragment", "startAppStoreActivity ActivityNotFoundException" + e);
        }
    }

    /**
     * 初始化消息
     */
    private void initData() {
        //设置value
        if (getArguments() != null) {
            position = getArguments().getInt("Position");
            consumablesList = getArguments().getParcelableArrayList("ConsumablesList");
            consumablesInfo = consumablesList.get(position);
        }
        Log.e("MaterialFragment", "initData: mConsumablesInfo" + consumablesInfo.toString());
        materialImage.setImageResource(consumablesInfo.getResId());
        titleName.setText(consumablesInfo.getName());
        // The percentage gets a literal percent sign, so 45 shows as "45%"; the remaining time
        // gets a space and a localized suffix.
        percentText.setText(consumablesInfo.getPercentage() + "%");
        remainingText.setText(consumablesInfo.getRemainingTime() + " " + context.getString(R.string.consumables_remaining_time));
        //耗材信息
        int[] position = new int[]{2, 4, 3, 1, 5};
        SpannableString string = null;
        String content = "";
        // Types 1 to 4 each pick their own description and tip. Type 5 also hides reset and buy
        // and blanks the two value fields. Any other type leaves the description empty and the tip
        // null. Every tip is bolded over the length of the same keyword string.
        if (consumablesInfo.getType() == 1) {
            content = getString(R.string.consumables_main_brush_content);
            string = buildTipText(getString(R.string.consumables_main_brush_tip), getString(R.string.consumables_mop_tip0));
        } else if (consumablesInfo.getType() == 2) {
            content = getString(R.string.consumables_side_brush_content);
            string = buildTipText(getString(R.string.consumables_side_brush_tip), getString(R.string.consumables_mop_tip0));

        } else if (consumablesInfo.getType() == 3) {
            content = getString(R.string.consumables_filter_content);
            string = buildTipText(getString(R.string.consumables_filter_tip), getString(R.string.consumables_mop_tip0));
        } else if (consumablesInfo.getType() == 4) {
            content = getString(R.string.consumables_mop_content);
            string = buildTipText(getString(R.string.consumables_mop_tip), getString(R.string.consumables_mop_tip0));
        } else if (consumablesInfo.getType() == 5) {
            resetImage.setVisibility(View.GONE);//隐藏重置和购买按钮
            buyLayout.setVisibility(View.GONE);
            percentText.setText("");
            remainingText.setText("");
            content = getString(R.string.consumables_sensors_content);
            string = buildTipText(getString(R.string.consumables_sensors_tip), getString(R.string.consumables_mop_tip0));
        }
        contentText.setText(content);
        tipText.setText(string);
    }

    /**
     * The fragment itself handles all three clicks, routed by view id in onClick.
     */
    private void setListeners() {
        backButton.setOnClickListener(this);
        resetImage.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
    }

    // 控件点击事件
    @Override
    public void onClick(View view) {
        // Reset asks for confirmation before anything is sent, buy opens the store, and back pops
        // this fragment off the back stack.
        switch (view.getId()) {
            case R.id.material_buy_reset_image: {
                //弹出确认重置消息提示框
                showResetDialog(consumablesInfo);
                break;
            }
            case R.id.material_buy_rl_compras: {
                openStore();
                break;
            }
            case R.id.title_back:
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    /**
     * 查找控件
     */
    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_back);
        //标题
        materialImage = (ImageView) view.findViewById(R.id.material_image);
        titleName = (TextView) view.findViewById(R.id.title_name);
        //具体内容
        percentText = (TextView) view.findViewById(R.id.material_tv_percent);//百分比
        remainingText = (TextView) view.findViewById(R.id.material_tv_remaining);//剩余时间
        contentText = (TextView) view.findViewById(R.id.material_tv_content);
        tipText = (TextView) view.findViewById(R.id.material_tv_tip);//注意
        resetImage = (ImageView) view.findViewById(R.id.material_buy_reset_image);//重置
        buyLayout = (RelativeLayout) view.findViewById(R.id.material_buy_rl_compras);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views are bound before listeners and data are set, because both of those dereference the
        // bound fields.
        View view = inflater.inflate(R.layout.fragment_material_buy, container, false);
        bindViews(view);
        setListeners();
        initData();
        return view;
    }

    @Override
    public void onMessageReceived(int what, int sessionId, String action, byte[] data, int returnCode) {
        super.onMessageReceived(what, sessionId, action, data, returnCode);
        // The message is ignored when the superclass call leaves no parsed response.
        if (response == null) return;
        switch (what) {
            //重置扫地机耗材信息
            case 0xdbd: {
                // A successful reset triggers a fresh fetch, so the 0xdbc branch redraws the
                // values. On failure no fetch is sent, so the loading dialog is closed here.
                if (response.getResult() == 0) {
                    //重新请求同步设备列表
                    NativeCaller.DeviceGetConsumablesParams(AppState.recordId);
                } else {
                    dismissLoadingDialog();
                }
                break;
            }
            //同步扫地机耗材信息
            case 0xdbc: {
                // The dialog is closed for every sync reply, whether it succeeded or not.
                dismissLoadingDialog();
                if (response.getResult() == 0) {
                    //更新耗材信息
                    try {
                        JsonObject consumablesInfo = response.getInfo();
                        int sideBrushTime = consumablesInfo.get("side_brush_time").getAsInt();
                        int dishClothTime = consumablesInfo.get("dishcloth_time").getAsInt();
                        int filterTime = consumablesInfo.get("filter_time").getAsInt();
                        int mainBrushTime = consumablesInfo.get("main_brush_time").getAsInt();
                        // Index order maps onto list order: side brush, dishcloth, filter and main
                        // brush go to entries 0 to 3. The size check skips indexes past the end,
                        // so a three-entry list leaves the main brush time unused, and any fifth
                        // entry keeps its usage time.
                        int[] usageTime = new int[]{sideBrushTime, dishClothTime, filterTime, mainBrushTime};
                        for (int i = 0; i < usageTime.length; i++) {
                            if (i < consumablesList.size()) {
                                RobotLog.info("MaterialFragment", "setUsageTime " + i + " time : " + usageTime[i]);
                                consumablesList.get(i).setUsageTime(usageTime[i]);
                            }
                        }
                    } catch (Exception e) {
                        RobotLog.logErrorWithException("MaterialFragment", "syncDeviceList Exception :", e);
                    }
                    // Posted even when parsing failed, so the screen redraws from whatever the
                    // list holds.
                    activity.runOnUiThread(new MaterialRemainingTimeRunnable(MaterialBuyFragment.this));
                }
                break;
            }
        }
    }

    /**
     * Bolds the first keyword.length() characters of tip, so tip should begin with the keyword.
     * The keyword must be no longer than tip, or setSpan throws.
     */
    private SpannableString buildTipText(String tip, String keyword) {
        SpannableString bookOne = new SpannableString(tip);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        bookOne.setSpan(styleSpan, 0, keyword.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        return bookOne;
    }

    private void showResetDialog(ConsumablesInfo consumablesInfo) {
        // The message formats the entry name into the localized template. Confirm hands this
        // fragment and the entry to ConsumableResetClickListener; cancel has no listener.
        CommonDialog homeMapDialog = new CommonDialog(activity);
        homeMapDialog.build();
        homeMapDialog.setTitle(context.getString(R.string.consumables_reset));
        homeMapDialog.setMessage(context.getString(R.string.consumables_reset_message, consumablesInfo.getName()));
        homeMapDialog.setPositiveButton(context.getString(R.string.confirm), new ConsumableResetClickListener(this, consumablesInfo));
        homeMapDialog.setNegativeButton(context.getString(R.string.cancel), null);
        homeMapDialog.show();
    }
}
