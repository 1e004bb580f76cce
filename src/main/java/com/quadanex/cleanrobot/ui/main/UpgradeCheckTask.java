/*
 * Asks the upgrade server whether a newer app package exists and hands the first offered package
 * to the main activity's handler. run builds a JSON request from the app's version code, package
 * name and stored mobile account, and posts it with a blocking OkHttp call. It parses the reply
 * with Gson and posts message 3 only when the reply has code 0 and a non-empty package list.
 * Because execute() blocks, run is meant for a background thread.
 */
package com.quadanex.cleanrobot.ui.main;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quadanex.cleanrobot.bean.UpgradeInfoReq;
import com.quadanex.cleanrobot.bean.UpgradeInfoRsp;
import com.quadanex.cleanrobot.util.AppConstants;
import com.quadanex.cleanrobot.util.SpUtil;
import com.quadanex.cleanrobot.util.VersionUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

class UpgradeCheckTask implements Runnable {

    final ActivityMain main;

    UpgradeCheckTask(ActivityMain activityMain) {
        main = activityMain;
    }

    @Override
    public void run() {
        OkHttpClient client = new OkHttpClient();
        // The current time in milliseconds, as decimal text, is sent as the traceId header.
        String seqId = System.currentTimeMillis() + "";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        int code = VersionUtil.getVersionCode(main);

        UpgradeInfoReq req = new UpgradeInfoReq();
        req.setProjectType(AppConstants.platformName + "-" + main.getPackageName());
        req.setRobotType("sweeper");
        req.setPackageType(AppConstants.platformName);
        req.setVersion(code);
        String account = SpUtil.getString2(main, "appConfigue", "mobile");
        req.setUsername(account);

        String reqJson = req.toString();
        Log.i("ActivityMain", "queryAppUpgradeInfo: reqJson  --> " + reqJson);

        RequestBody body = RequestBody.create(JSON, reqJson);
        Request.Builder builder = new Request.Builder();

        builder.url(AppConstants.upgradeUrl);
        builder.header("traceId", seqId);
        builder.post(body);
        Request request = builder.build();
        try {
            // Network and parse failures are caught below and only printed, so nothing reaches the
            // handler in that case.
            String responseBody = client.newCall(request).execute().body().string();
            Gson g = new Gson();
            UpgradeInfoRsp rsp = g.fromJson(responseBody, UpgradeInfoRsp.class);
            Log.d("ActivityMain", "queryAppUpgradeInfo  response--->>> " + responseBody);
            if (rsp != null && rsp.getCode() == 0 && rsp.getResult() != null) {
                ArrayList<UpgradeInfoRsp.PackageInfo> packages = rsp.getResult().getPackageList();
                if (packages != null && packages.size() > 0) {
                    // Only the first package in the list is delivered, as the message's obj.
                    main.handler.sendMessage(main.handler.obtainMessage(3, packages.get(0)));
                }
            }
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
    }
}
