// Stand-in for jjdxm-ijkplayer's IjkVideoView: a black box naming its stream; nothing is played.
package com.dou361.ijkplayer.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Draws a black box labelled with the URI instead of playing it; start only flags playing when a
 * URI is set, and listeners are dropped, so none fires.
 */
public class IjkVideoView extends FrameLayout {
    private Uri uri;
    private boolean playing;
    private TextView label;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.LTGRAY);
        label.setGravity(Gravity.CENTER);
        label.setText("视频播放器");
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        label.setText("视频播放器\n" + uri);
    }

    public Uri getVideoURI() { return uri; }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) { }
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) { }
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) { }

    public void start() { playing = uri != null; }
    public boolean isPlaying() { return playing; }
    public int getBufferPercentage() { return 0; }
    public void setAspectRatio(int aspectRatio) { }
    public void onPause() { playing = false; }
    public void stopPlayback() { playing = false; }
    public void onResume() { }
}
