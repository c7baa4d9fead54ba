/*
 * Plays one video from the intent's "vurl" extra on a portrait screen, with a title, a like count,
 * a loading bar and a live download-speed readout. onCreate runs a fixed sequence: it reads the
 * network type, reads the extras, takes a screen wake lock, binds the views, then creates the
 * player and either starts it or waits behind a prompt for certain network types. Two background
 * loops sample received bytes about once a second through showNetSpeed, which posts each result to
 * a main-thread Handler that formats the speed text. The flags firstBuffer and tag end those
 * loops; player info events, onDestroy and onBackPressed clear them.
 */
package com.renlarix.mobile2;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dou361.ijkplayer.widget.PlayerView;
import com.renlarix.mobile2.app.MyApplication;
import com.renlarix.mobile2.single.MyTypeFace;
import com.renlarix.mobile2.utils.HiddenTopBar;
import com.renlarix.mobile2.utils.NetWork;
import com.renlarix.mobile2.utils.PhoneVersion;
import com.renlarix.mobile2.view.MediaUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class RecodingVerticalActivity extends AppCompatActivity implements View.OnClickListener{
    private Context mContext;
    private String TAG="TAG";
    /**
     * Screen-bright lock taken in onCreate and onResume and dropped in onPause; it is not
     * reference counted, so one release ends it however many acquires came before.
     */
    private PowerManager.WakeLock wakeLock;
    private String liveUrl="";
    /**
     * Created lazily in doNetWork and kept for the activity's life; the lifecycle callbacks below
     * forward pause, resume and destroy to it.
     */
    private PlayerView player;
    private String vurl="",romid="",userid="",status="",romname="",zan="";
    private String path="";//视频地址
    /**
     * Keeps the startup speed loop in startFirstBuffer running; the first video or audio render
     * clears it, as do buffering end when status is "2", onDestroy and onBackPressed.
     */
    private boolean firstBuffer=true;//初次缓冲标志
    /**
     * Stops a second buffering speed thread from starting: it is set false when one starts and
     * back to true at buffering end.
     */
    private boolean isLoading = true;//正在加载
    /**
     * Loop condition of the buffering speed thread; buffering end, onDestroy and onBackPressed set
     * it false, so the thread exits after its current sleep.
     */
    private boolean tag = true;//获取流量可用标志
    private int currentShowType = 0;

    //退出键
    private TextView recoding_vertical_back;
    //主题
    private TextView recoding_vertical_detail_title;
    //热度标志
    private TextView recoding_vertical_hot_tag;
    //热度
    private TextView recoding_vertical_hot_num;
    //上部三项
    private RelativeLayout recoding_vertical_top_rela;
    //热度
    private RelativeLayout recoding_vertical_hot_rela;

    private TextView recoding_vertical_netWork_play;

    RelativeLayout recoding_vertical_out;
    private RelativeLayout recoding_vertical_include;
    private TextView recoding_vertical_netHint;
    private ImageView recoding_vertical_default_image;
    private ProgressBar recoding_vertical_bar;
    private TextView recoding_vertical_speedText;

    /**
     * Last speed value the handler received, in KB per second.
     */
    private long speed;
    /**
     * Built during field initialisation on the main thread, so it is bound to the main looper; the
     * sampling threads reach the TextView only by sending it messages with what 100. Below 1000
     * the number is shown as kb/s; above 1000, NetWork.changeSpeed converts it for the M/s text.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    speed = (long) msg.obj;
                    if (speed < 1000) {
                        recoding_vertical_speedText.setText(speed + " kb/s");
                    } else if (speed > 1000) {
                        String chang = (NetWork.changeSpeed(speed));
                        recoding_vertical_speedText.setText(chang + " M/s");
                    }
                    break;
            }
        }
    };

    /**
     * Network type code as a string, captured once in onCreate; doNetWork compares it against "4",
     * "5" and "6".
     */
    private String netSatte="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentView(R.layout.activity_recoding_vertical);
        if (MyApplication.checkActivity(this)) {
            MyApplication.setActivity(this);
        }
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions keep the default status
        // bar.
        if (Build.VERSION.SDK_INT>=19){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Order matters: netSatte must be set and path read from the intent before doNetWork
        // builds the player. initRela must bind the views before doNetWork or startVideo touches
        // them, and it reads romname and zan, so dealIntent comes first.
        getNetWork();
        dealIntent();
        alwaysLight();
        initRela();
        doNetWork();
        doHuaWei();

    }

    private void doHuaWei() {
    }

    private void getNetWork() {
        netSatte=""+ PhoneVersion.getCurrentNetworkType(this);
    }

    /**
     * Creates the player only on the first call, so the call from onRestart reuses it. Because
     * netSatte is not refreshed after onCreate, a restart repeats the first decision: codes 4, 5
     * or 6 show the prompt again and wait for a tap on recoding_vertical_netWork_play, and any
     * other code starts playback at once.
     */
    private void doNetWork() {
        if (player==null) {
            player = new PlayerView(this)
                    .hideAllUI()
                    .setForbidDoulbeUp(true)
                    .hideCenterPlayer(true)
                    .setPlaySource(path);
            player.hideHideTopBar(true);
            player.hideCenterPlayer(true);
            player.hideBottonBar(false);
        }
        if (netSatte.equals("4")||netSatte.equals("5")||netSatte.equals("6")){
            recoding_vertical_netHint.setVisibility(View.VISIBLE);
            recoding_vertical_netWork_play.setVisibility(View.VISIBLE);
            recoding_vertical_netHint.setText("当前是移动网络，是否继续观看视频!");
        }else {
            startVideo();
            recoding_vertical_netHint.setVisibility(View.GONE);
            recoding_vertical_netWork_play.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading bar and placeholder image, which stay up until the video-render event
     * hides them, then starts playback, starts the startup speed loop and registers the info
     * listener.
     */
    private void startVideo() {
        recoding_vertical_bar.setVisibility(View.VISIBLE);
        recoding_vertical_default_image.setVisibility(View.VISIBLE);
        player.startPlay();//配置完成后开始播放
        //缓冲时流量信息
        startFirstBuffer();
        onInfoListener();
    }

    private void onInfoListener() {
        // Most info codes only log. Rendering start ends the startup loop and hides the loading
        // views; buffering start and end drive the buffering speed loop only when status is "2".
        // Every code returns false.
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                int action;
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_UNKNOWN: {
                        Log.d(TAG, "onInfo: ");
                        break;
                    }
                    case 2: {
                        Log.d(TAG, "onInfo: 播放下一条");
                        break;
                    }
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://视频开始渲染
                    {
                        Log.d("TAG", "onInfo: 视频渲染");
                        firstBuffer=false;
                        // Once frames arrive, the video surface is turned 90 degrees and the
                        // loading bar and placeholder are removed.
                        player.setPlayerRotation(90);
                        recoding_vertical_bar.setVisibility(View.GONE);
                        recoding_vertical_default_image.setVisibility(View.GONE);
                        break;
                    }
                    case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                        Log.d(TAG, "onInfo: 音频渲染");
                        firstBuffer=false;
                        // Audio start also ends the startup loop and hides the speed text.
                        recoding_vertical_speedText.setVisibility(View.GONE);
                        Log.d(TAG, "startVideo: "+player.getDuration());
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING://视频日志跟踪中
                        Log.d(TAG, "onInfo: 视频日志跟踪中");
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START://视频开始缓冲
                    {
                        Log.d(TAG, "onInfo: 视频开始缓冲中");
                        // action stays -1 unless status is "2", so for every other status
                        // buffering shows nothing. status must be non-null here: a switch on a
                        // null String throws NullPointerException, and getStringExtra returns null
                        // for a missing extra.
                        action=-1;
                        switch (status) {
                            case "2":
                                action=0;
                                break;
                        }

                        switch (action) {
                            case 0: {
                                recoding_vertical_bar.setVisibility(View.VISIBLE);
                                recoding_vertical_speedText.setVisibility(View.VISIBLE);
                                // Only one buffering thread runs at a time: isLoading stays false
                                // while it runs, so repeated buffering-start events start no more.
                                // The thread sleeps before each sample, so the first reading
                                // appears about one second after buffering starts.
                                if (isLoading) {
                                    isLoading = false;
                                    tag = true;
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            while (tag) {
                                                try {
                                                    Thread.sleep(1000);
                                                    showNetSpeed();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }

                                    }.start();

                                }
                                break;
                            }
                        }
                        break;
                    }
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {//缓冲结束
                        Log.d(TAG, "onInfo: 缓冲结束");
                        action=-1;
                        switch (status) {
                            case "2":
                                action=0;
                                break;
                        }
                        switch (action) {
                            case 0: {
                                // Hides the loading views and stops the buffering thread;
                                // isLoading true lets the next buffering start launch a new one,
                                // and firstBuffer false also ends the startup loop if it is still
                                // running.
                                recoding_vertical_bar.setVisibility(View.GONE);
                                recoding_vertical_speedText.setVisibility(View.GONE);
                                tag = false;
                                isLoading = true;
                                firstBuffer=false;
                                break;
                            }
                        }
                        break;
                    }
                    case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH: {
                        Log.d(TAG, "onInfo: 宽带网络 网速方面");
                        break;
                    }
                    case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING: {
                        Log.d(TAG, "onInfo: 800");
                        break;
                    }
                    case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE: {
                        Log.d(TAG, "onInfo: 不可设置播放位置，直播方面");
                        break;
                    }
                    case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE: {
                        Log.d(TAG, "onInfo: 802");
                        break;
                    }
                    case IMediaPlayer.MEDIA_INFO_TIMED_TEXT_ERROR: {
                        Log.d(TAG, "onInfo: 900");
                        break;
                    }
                    case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE: {
                        Log.d(TAG, "onInfo: 不支持字幕");
                        break;
                    }
                    case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT: {
                        Log.d(TAG, "onInfo: 字幕超时");
                        break;
                    }
                    case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED://视频改变方向
                    {
                        Log.d(TAG, "onInfo: 视频改变方向");
                        break;
                    }
                    case IMediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                        Log.d(TAG, "onInfo: 服务挂掉");
                        break;
                    }
                    case IMediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: {
                        Log.d(TAG, "onInfo: 数据错误没有有效的回收");
                        break;
                    }
                    case IMediaPlayer.MEDIA_ERROR_IO: {
                        Log.d(TAG, "onInfo: IO错误");
                        break;
                    }
                    case IMediaPlayer.MEDIA_ERROR_TIMED_OUT: {
                        Log.d(TAG, "onInfo: -110;//数据超时");
                        break;
                    }
                    case IMediaPlayer.MEDIA_ERROR_MALFORMED: {
                        Log.d(TAG, "onInfo: -1007;");
                        break;
                    }
                    case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED: {
                        Log.d(TAG, "onInfo: -1010;//数据不支持");
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Samples before it sleeps, so a speed shows immediately, then repeats about every second
     * until firstBuffer turns false.
     */
    private void startFirstBuffer() {
        new Thread(){
            @Override
            public void run() {
                super.run();
                while(firstBuffer){
                    try {
                        showNetSpeed();
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Synchronized because the startup and buffering threads can both call it, and each call reads
     * and then replaces the shared baselines; without the lock, two threads could both compute
     * against the same old baseline. It runs off the main thread and hands the result to handler
     * instead of touching views.
     */
    private synchronized void showNetSpeed() {
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        if (nowTimeStamp == lastTimeStamp) {
            return;
        }
        // KB received per millisecond times 1000 gives KB per second; 2048 KB over 1000 ms gives
        // 2048. The first sample measures against zero baselines; one in the same millisecond as
        // the last is skipped.
        long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        Message msg = handler.obtainMessage();
        msg.what = 100;
        msg.obj = speed;
        Log.d("TAG", "showNetSpeed: "+speed);
        handler.sendMessage(msg);
    }

    /**
     * Baselines for the next speed sample, updated on every sample taken.
     */
    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;
    /**
     * Returns the device-wide received total in KB, integer-divided, so 2047 bytes count as 1 KB.
     * When the per-UID counter for this app reports UNSUPPORTED it returns 0, so every computed
     * speed is 0.
     */
    private long getTotalRxBytes() {
        return TrafficStats.getUidRxBytes(getApplicationInfo().uid)==TrafficStats.UNSUPPORTED ? 0 :(TrafficStats.getTotalRxBytes()/1024);//转为KB
    }

    /**
     * Binds the views and fills the title and like count from romname and zan. Only
     * recoding_vertical_netWork_play and recoding_vertical_include get this activity as click
     * listener here; the include area is made clickable so taps reach onClick.
     */
    private void initRela() {
        recoding_vertical_netHint = ((TextView) findViewById(R.id.recoding_vertical_netHint));
        recoding_vertical_netWork_play = ((TextView) findViewById(R.id.recoding_vertical_netWork_play));
        recoding_vertical_default_image = ((ImageView) findViewById(R.id.recoding_vertical_default_image));
        recoding_vertical_bar = ((ProgressBar) findViewById(R.id.recoding_vertical_bar));
        //网速
        recoding_vertical_speedText = ((TextView) findViewById(R.id.recoding_vertical_speedText));
        recoding_vertical_top_rela = ((RelativeLayout) findViewById(R.id.recoding_vertical_top_rela));
        recoding_vertical_hot_rela = ((RelativeLayout) findViewById(R.id.recoding_vertical_hot_rela));
        recoding_vertical_netWork_play.setTypeface(MyTypeFace.getIconfont(this));
        recoding_vertical_back = ((TextView) findViewById(R.id.recoding_vertical_back));
        recoding_vertical_back.setTypeface(MyTypeFace.getIconfont(this));
        recoding_vertical_detail_title = ((TextView) findViewById(R.id.recoding_vertical_detail_title));
        recoding_vertical_detail_title.setText(romname);
        recoding_vertical_hot_tag = ((TextView) findViewById(R.id.recoding_vertical_hot_tag));
        recoding_vertical_hot_tag.setTypeface(MyTypeFace.getIconfont(this));
        recoding_vertical_hot_num = ((TextView) findViewById(R.id.recoding_vertical_hot_num));
        recoding_vertical_hot_num.setText(zan);
        recoding_vertical_include = ((RelativeLayout) findViewById(R.id.recoding_vertical_include));
        //事件
        recoding_vertical_netWork_play.setOnClickListener(this);
        recoding_vertical_include.setOnClickListener(this);
        recoding_vertical_include.setClickable(true);
    }

    private void alwaysLight() {
        //唤醒锁
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while it is held.
        wakeLock =powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"liveTAG");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();//唤醒锁，保持常亮
    }
    private void dealIntent() {
        // getStringExtra returns null for any missing extra, so these fields can become null in
        // place of their empty-string defaults.
        vurl=getIntent().getStringExtra("vurl");
        romid=getIntent().getStringExtra("romid");
        userid=getIntent().getStringExtra("userid");
        status=getIntent().getStringExtra("status");
        romname=getIntent().getStringExtra("romname");
        zan=getIntent().getStringExtra("zan");
        // path is what doNetWork hands to setPlaySource.
        path=vurl;
        Log.d(TAG, "dealIntent: 视频地址"+vurl);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-runs the network check and, outside the prompted codes, calls startVideo again on the
        // existing player. The new startup loop exits at once if firstBuffer was already cleared.
        doNetWork();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing both flags lets each sampling thread leave its loop after its current sleep
        // instead of posting to a finished activity.
        tag = false;
        firstBuffer=false;
        if (null != player) {
            player.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity by default; the same cleanup then runs here
        // and again in onDestroy.
        tag = false;
        firstBuffer=false;
        if (null != player) {
            player.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != player) {
            player.onResume();
        }
        // Mirrors onPause, which passes true to MediaUtils.muteAudioFocus where this passes false.
        MediaUtils.muteAudioFocus(mContext, false);
        // Re-acquires the lock released in onPause; with reference counting off, the extra acquire
        // after onCreate's needs no matching release.
        if (wakeLock!=null){
            wakeLock.acquire();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the video area toggles the overlay. When the top bar is hidden, it shows the
        // top and hot bars and the player's bottom bar and calls HiddenTopBar.full with false;
        // otherwise it hides all three and passes true.
        switch (v.getId()){
            case R.id.recoding_vertical_include:
                if (recoding_vertical_top_rela.getVisibility() == View.GONE) {
                    recoding_vertical_top_rela.setVisibility(View.VISIBLE);
                    player.hideBottonBar(false);
                    recoding_vertical_hot_rela.setVisibility(View.VISIBLE);
                    HiddenTopBar.full(this,false);
                }else {
                    recoding_vertical_top_rela.setVisibility(View.GONE);
                    player.hideBottonBar(true);
                    recoding_vertical_hot_rela.setVisibility(View.GONE);
                    HiddenTopBar.full(this,true);
                }
                break;
            // Confirm button under the network prompt; it hides the prompt and starts the playback
            // that doNetWork held back.
            case R.id.recoding_vertical_netWork_play:
                recoding_vertical_netHint.setVisibility(View.GONE);
                recoding_vertical_netWork_play.setVisibility(View.GONE);
                startVideo();
                break;
            case R.id.recoding_vertical_back_rela:
                onBackPressed();
                break;
            case R.id.recoding_vertical_back:
                onBackPressed();
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != player) {
            player.onPause();
        }
        // Releasing here drops the lock fully, since it is not reference counted.
        MediaUtils.muteAudioFocus(mContext, true);
        if (wakeLock!=null){
            wakeLock.release();
        }
    }

}
