/*
 * Keeps one process-wide store for the signed-in user. getInstance lazily creates it, changeUser
 * copies a user's uid and session id into static AppState fields, and saveUser writes uid,
 * nickname, session id and dftDev to the user_info preferences through SpUtil. User is the nested
 * record those methods read.
 */
package com.quadanex.cleanrobot.bean;

import android.content.Context;
import android.util.Log;

import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.SpUtil;

import java.io.Serializable;
import java.util.Observable;

public class UserStore extends Observable implements Serializable {
    private static final String TAG = "UserStore";
    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed object to
     * threads that skip the synchronized block.
     */
    private static volatile UserStore instance = null;

    public static UserStore getInstance(){
        if(instance==null){
            synchronized (UserStore.class){
                // This second null test inside the lock stops two threads that both passed the
                // first test from creating two instances.
                if(instance == null){
                    instance = new UserStore();
                }
            }
        }
        return instance;
    }

    public void changeUser(User u){
        // uid goes to AppState.selectedIndex and the session id to AppState.lastMessage; a null
        // user changes neither and only logs an error.
        if(u != null){
            AppState.selectedIndex = u.getUid();
            AppState.lastMessage = u.getSessionid();
        }else{
            Log.e(TAG,"user is null");
        }
    }

    public void saveUser(Context context, User user){
        // user must be non-null, since its fields are read at once; isPwd is not written, so it is
        // not kept with the rest.
        SpUtil.putInt(context,"user_info","uid", user.uid);
        SpUtil.putString(context,"user_info","nickname", user.nickname);
        SpUtil.putString(context,"user_info","sessionid", user.sessionid);
        SpUtil.putLong(context,"user_info","dftDev", user.dftDev);
    }

    /**
     * 用户数据实体
     */
    public static class User implements Serializable {
        private long dftDev;
        private String nickname;
        private String sessionid;
        private int isPwd;
        private int uid;

        /**
         * dftDev arrives as an int and widens into the long field; isPwd is not a parameter and
         * starts at 0.
         */
        public User(int dftDev, String nickname, String sessionid, int uid){
            this.dftDev = dftDev;
            this.nickname = nickname;
            this.sessionid = sessionid;
            this.uid = uid;
        }

        public long getDftDev() {
            return dftDev;
        }

        public int getIsPwd() {
            return isPwd;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSessionid() {
            return sessionid;
        }

        public int getUid() {
            return uid;
        }

        public void setDftDev(long dftDev) {
            this.dftDev = dftDev;
        }

        public void setIsPwd(int isPwd) {
            this.isPwd = isPwd;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setSessionid(String sessionid) {
            this.sessionid = sessionid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        @Override
        public String toString() {
            return "User{" +
                    "dftDev=" + dftDev +
                    ", uid=" + uid +
                    ", nickname='" + nickname + '\'' +
                    ", sessionid='" + sessionid + '\'' +
                    ", isPwd=" + isPwd +
                    '}';
        }
    }
}
