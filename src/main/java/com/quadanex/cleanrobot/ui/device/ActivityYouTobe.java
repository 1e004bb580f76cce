/*
 * Plays one YouTube video full screen, with the id taken from the "video_id" extra. onCreate sets
 * a black status bar, inflates the layout, wires the exit image to YouTubeExitListener and starts
 * the player view with this activity as its listener. On success the video loads unless the player
 * restored its own state. On failure the player shows its own error dialog when the error can be
 * fixed by the user, and otherwise a network message appears through LoadingManager.
 */
package com.quadanex.cleanrobot.ui.device;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorrorix.util.RobotLog;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

public class ActivityYouTobe extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    private String videoId;  //设置YouTube的视频ID
    private YouTubePlayerView playerView;   //新建突YouTube视频流放置view

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult youTubeInitializationResult) {
        if (youTubeInitializationResult.isUserRecoverableError()) {
            // The YouTube library builds the recovery dialog; 1 is the request code it passes
            // back.
            youTubeInitializationResult.getErrorDialog(this, 1).show();
        } else {
            // Errors the user cannot fix show the check-network text through LoadingManager, and
            // the activity stays open.
            String errorMessage = String.format(getString(R.string.please_check_net));
            LoadingManager.getInstance().showLoading(errorMessage);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The window flags and the status-bar colour are applied before super.onCreate and before
        // the content view is set.
        applyStatusBarColor(Color.BLACK);
        super.onCreate(bundle);
        setContentView(R.layout.activity_youtobe);


        //获取传来的VideoID
        Intent intent = getIntent();
        if (intent != null) {
            videoId  = intent.getStringExtra("video_id");
        }
        RobotLog.info("ActivityYouTobe", "mVideoId : " + videoId);
        //退出YouTube播放页面
        ImageView imageView = (ImageView) findViewById(R.id.youtube_exit_image);
        imageView.setOnClickListener(new YouTubeExitListener(this));

        //绑定YuTube Player控件
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        //填入YouTube API Key并开启监听
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * YouTube播放器初始化成功后加载视频
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // When wasRestored is true the player resumes its previous state, so loadVideo is skipped;
        // an empty or missing id loads nothing.
        if (!wasRestored) {
            //加载YouTuBe流到ID为上面添加的view
            if (!TextUtils.isEmpty(videoId)) {
                youTubePlayer.loadVideo(videoId);
            }
        }
    }

    /**
     * Set Status Bar Color
     */
    protected void applyStatusBarColor(int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Clearing translucent status and enabling system bar backgrounds lets
            // setStatusBarColor take effect; below Lollipop the window is left unchanged.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
        }
    }
}
