// Stand-in for jjdxm-ijkplayer's PlayerView: no video is decoded or shown; it keeps the source, the
// play/pause state, the info listener and the screen orientation (1 portrait, 0 landscape).
package com.dou361.ijkplayer.widget;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dou361.ijkplayer.listener.OnShowThumbnailListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Keeps only the source, a playing flag and the orientation; the setters for title, scaling, bars
 * and reconnects, and setOnInfoListener, ignore their arguments, so no info callback ever fires,
 * unlike the library player.
 */
public class PlayerView {
    private final Activity activity;
    private String playSource;
    private boolean playing;
    private boolean onlyFullScreen;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public PlayerView(Activity activity) {
        this.activity = activity;
    }

    public PlayerView setTitle(String title) { return this; }
    public PlayerView setScaleType(int scaleType) { return this; }
    public PlayerView hideMenu(boolean hide) { return this; }
    public PlayerView hideAllUI() { return this; }
    public PlayerView forbidTouch(boolean forbid) { return this; }
    public PlayerView setForbidHideControlPanl(boolean forbid) { return this; }
    public PlayerView setForbidDoulbeUp(boolean forbid) { return this; }
    public PlayerView hideHideTopBar(boolean hide) { return this; }
    public PlayerView hideCenterPlayer(boolean hide) { return this; }
    public PlayerView hideBottonBar(boolean hide) { return this; }
    public PlayerView setAutoReConnect(boolean auto, int delay) { return this; }
    public PlayerView setPlayerRotation(int rotation) { return this; }

    /** Calls the listener at once with a thumbnail ImageView. */
    public PlayerView showThumbnail(OnShowThumbnailListener listener) {
        listener.onShowThumbnail(new ImageView(activity));
        return this;
    }

    public PlayerView setOnlyFullScreen(boolean onlyFullScreen) {
        this.onlyFullScreen = onlyFullScreen;
        if (onlyFullScreen) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return this;
    }

    public PlayerView setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        return this;
    }

    public PlayerView setPlaySource(String url) {
        playSource = url;
        return this;
    }

    public String getPlaySource() { return playSource; }

    /**
     * Only sets the flag when a source is set; nothing is loaded or played.
     */
    public PlayerView startPlay() {
        playing = playSource != null;
        return this;
    }

    public PlayerView pausePlay() {
        playing = false;
        return this;
    }

    public boolean isPlaying() { return playing; }

    /**
     * Always 0 here, where the library returns the loaded media's length in milliseconds.
     */
    public int getDuration() { return 0; }

    public PlayerView onPause() {
        playing = false;
        return this;
    }

    public PlayerView onResume() { return this; }

    public PlayerView onDestroy() {
        playing = false;
        return this;
    }

    public PlayerView onConfigurationChanged(Configuration newConfig) {
        screenOrientation = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        return this;
    }

    public int getScreenOrientation() { return screenOrientation; }

    /** In landscape (and not only full screen) turns back to portrait and consumes the key. */
    public boolean onBackPressed() {
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || onlyFullScreen) {
            return false;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        return true;
    }
}
