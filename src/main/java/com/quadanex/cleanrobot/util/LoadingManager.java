/*
 * Shows one app-wide message toast through a lazily created LoadingManager. Each call replaces the
 * previous toast, except that a repeat of the same message within 500 ms is dropped. The toast is
 * built on the application context from RobotApplication, so it needs no activity.
 */
package com.quadanex.cleanrobot.util;

import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.view.CommonToast;

public class LoadingManager {
    public static LoadingManager instance;
    private String lastMessage = "";
    private long lastShowTime= 0;
    private long currentTime = 0;
    private CommonToast loadingDialog = null;

    private LoadingManager(){

    }

    public static LoadingManager getInstance(){
        if (instance == null){
            instance = new LoadingManager();
        }
        return instance;
    }

    public void showLoading(String msg){
        // Once created, loadingDialog is never set back to null here, so every later call takes
        // the else branch.
        if(null == loadingDialog){
            lastMessage = msg;
            lastShowTime = System.currentTimeMillis();
            loadingDialog = new CommonToast(RobotApplication.getInstance().getAppContext());
            loadingDialog.setMessage(msg);
        }else {
            currentTime = System.currentTimeMillis();
            // Only one repeat is swallowed. After "Saving" at 0 ms, "Saving" at 300 ms is dropped
            // and clears lastMessage, so "Saving" at 400 ms shows again.
            if(lastMessage.equals(msg) && (currentTime-lastShowTime < 500)){
                lastMessage = "";
                lastShowTime = System.currentTimeMillis();
                return;
            }
            loadingDialog.cancel();
            loadingDialog = new CommonToast(RobotApplication.getInstance().getAppContext());
            loadingDialog.setMessage(msg);
            lastMessage = msg;
            lastShowTime = System.currentTimeMillis();
        }

        loadingDialog.show();
    }

}
