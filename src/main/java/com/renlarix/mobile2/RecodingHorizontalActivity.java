/*
 * Plays a recorded video, whose address arrives in the launching intent, in a full-screen
 * PlayerView, and shows the room name and like count from the same intent. onCreate reads the
 * network type and intent extras, takes a screen wake lock and binds views before building the
 * player, because doNetWork reads all of them. On a mobile network the video waits for a tap on
 * the play view; otherwise it starts at once. Background threads sample received bytes once a
 * second and post a KB/s value to a main-thread Handler. Player info callbacks on the main thread
 * set the shared flags that start and stop those threads and show or hide the spinner and speed
 * text.
 */
package com.renlarix.mobile2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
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

public class RecodingHorizontalActivity extends Activity implements View.OnClickListener {
    private PlayerView player;//播放器

    private String liveUrl = "";
    private String vurl = "";
    private String romid = "";
    private String userid = "";
    private String status = "";
    private String romname = "";
    private String zan = "";
    private String path = "";

    /**
     * Loop condition of the thread started by startFirstBuffer; cleared on video or audio
     * rendering start, on buffering end and on back press.
     */
    private boolean firstBuffer = true;//第一次接触缓冲
    /**
     * True when no buffering-time speed thread is running; it stops a second BUFFERING_START from
     * spawning another thread until BUFFERING_END sets it back.
     */
    private boolean isLoading = true;//是否在缓冲用于加载网速
    /**
     * Loop condition of the buffering-time speed thread; set to true just before that thread
     * starts and to false on buffering end or back press.
     */
    private boolean tag = true;//继续加载网速线程运行

    private Context mContext;
    private RelativeLayout recoding_top_rela, recoding_include;
    private PowerManager.WakeLock wakeLock;
    private ProgressBar recoding_bar;//菊花
    private ImageView recoding_default_image;//没加载时的图片
    private TextView recoding_ac_netHint, recoding_ac_netWork_play, recoding_back;
    private TextView speedText, recoding_detail_title, recoding_hot_tag, recoding_hot_num;//当前网速
    /**
     * Last value received by handler, in KB per second as computed by showNetSpeed.
     */
    private long speed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_recoding);
        if (MyApplication.checkActivity(RecodingHorizontalActivity.this)) {
            MyApplication.setActivity(RecodingHorizontalActivity.this);
        }
        HiddenTopBar.ImmerseBar(this);
        // Must run before doNetWork, which compares netSatte against the mobile-network codes.
        getNetWork();
        dealIntent();
        alwaysLight();
        // Runs after dealIntent so the title and like count read the intent extras, and before
        // doNetWork, which changes the visibility of the hint views found here.
        initRela();
        doNetWork();
    }

    private void doNetWork() {

        // The player is built only once; a later call from onRestart reuses it and only repeats
        // the network check and start.
        if (player == null) {
            player = new PlayerView(this)
                    .hideAllUI()
                    .setForbidDoulbeUp(true)
                    .hideCenterPlayer(true)
                    .setPlaySource(path)
                    .setOnlyFullScreen(true);
            player.hideHideTopBar(true);
            player.hideCenterPlayer(true);
            player.hideBottonBar(false);
        }

        //处理移动流量
        if (netSatte.equals("4") || netSatte.equals("5") || netSatte.equals("6")) {
            // Type codes 4, 5 and 6 are handled as mobile data: both hint views are shown and
            // playback waits until recoding_ac_netWork_play is tapped, which runs startVideo from
            // onClick.
            recoding_ac_netHint.setVisibility(View.VISIBLE);
            recoding_ac_netWork_play.setVisibility(View.VISIBLE);
            recoding_ac_netHint.setText("当前是移动网络，是否继续观看视频!");
        } else {//正常无网或者wifi
            recoding_ac_netHint.setVisibility(View.GONE);
            recoding_ac_netWork_play.setVisibility(View.GONE);
            startVideo();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // netSatte is set only in onCreate, so this repeat uses the network type read when the
        // activity was created.
        doNetWork();
    }

    /**
     * Holds the int from PhoneVersion.getCurrentNetworkType as a string, set by concatenating it
     * with an empty string.
     */
    private String netSatte = "";

    private void getNetWork() {
        netSatte = "" + PhoneVersion.getCurrentNetworkType(this);
    }

    private void dealIntent() {
        vurl = getIntent().getStringExtra("vurl");
        romid = getIntent().getStringExtra("romid");
        userid = getIntent().getStringExtra("userid");
        status = getIntent().getStringExtra("status");
        romname = getIntent().getStringExtra("romname");
        zan = getIntent().getStringExtra("zan");

        // The player's source in doNetWork is this copy of the vurl extra.
        path = vurl;
        Log.d(TAG, "dealIntent: 录播地址" + vurl);
    }


    /**
     * Keeps the screen bright during playback. onResume reacquires the lock if it is not held, and
     * onPause and onBackPressed release it.
     */
    private void alwaysLight() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveTAG");
        // Without reference counting, one release frees the lock however many times acquire ran,
        // so the acquire here plus later ones in onResume are undone by a single release in
        // onPause.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
    }

    private void initRela() {
        recoding_default_image = (ImageView) findViewById(R.id.recoding_default_image);
        //流量布局
        recoding_ac_netHint = (TextView) findViewById(R.id.recoding_ac_netHint);
        recoding_ac_netWork_play = (TextView) findViewById(R.id.recoding_ac_netWork_play);
        // Without this listener the mobile-network prompt has no way to start playback.
        recoding_ac_netWork_play.setOnClickListener(this);
        //菊花
        recoding_bar = (ProgressBar) findViewById(R.id.recoding_bar);
        //当前缓冲网速
        speedText = (TextView) findViewById(R.id.recoding_speedText);
        //播放按钮布局
        recoding_top_rela = (RelativeLayout) findViewById(R.id.recoding_top_rela);
        //播放按钮
        recoding_ac_netWork_play.setTypeface(MyTypeFace.getIconfont(this));
        //返回键
        recoding_back = (TextView) findViewById(R.id.recoding_back);
        recoding_back.setTypeface(MyTypeFace.getIconfont(this));
        //标题
        recoding_detail_title = (TextView) findViewById(R.id.recoding_detail_title);
        recoding_detail_title.setText(romname);
        //点赞图片
        recoding_hot_tag = (TextView) findViewById(R.id.recoding_hot_tag);
        recoding_hot_tag.setTypeface(MyTypeFace.getIconfont(this));
        //点赞数量
        recoding_hot_num = (TextView) findViewById(R.id.recoding_hot_num);
        recoding_hot_num.setText(zan);
        //内容部分
        recoding_include = (RelativeLayout) findViewById(R.id.recoding_include);
        // Makes the whole content area take taps, which onClick uses to toggle the controls and
        // full screen.
        recoding_include.setClickable(true);
        recoding_include.setOnClickListener(this);

    }

    private void full(boolean enable) {
        // FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS are set or cleared together, so the two calls
        // keep the window in one of two matching states.
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    private void startVideo() {

        //解码
        recoding_bar.setVisibility(View.VISIBLE);
        // The placeholder image and spinner stay visible until the info listener sees the first
        // video frame.
        recoding_default_image.setVisibility(View.VISIBLE);
        player.startPlay();
        // The speed thread starts right after playback begins, so the speed can be sampled while
        // the first frame is awaited.
        startFirstBuffer();
        // The listener is attached after startPlay; it replaces any earlier one when startVideo
        // runs again from onRestart or the play tap.
        onInfoListener();
    }

    private void startFirstBuffer() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Reads firstBuffer without locking, so it stops at the first one-second pass
                // after the main thread clears the flag.
                while (firstBuffer) {
                    try {
                        // This loop samples before sleeping, while the buffering thread below
                        // sleeps first, so its first sample comes one second after it starts.
                        showNetSpeed();
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private String TAG = "TAG";

    private void onInfoListener() {
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                switch (i) {
                    case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED://数据不支持
                        Log.d(TAG, "onInfo: -1010;//数据不支持");
                        break;
                    case IMediaPlayer.MEDIA_ERROR_MALFORMED:
                        Log.d(TAG, "onInfo: -1007;");
                        break;
                    case IMediaPlayer.MEDIA_ERROR_IO://IO错误
                        Log.d(TAG, "onInfo: IO错误");
                        break;
                    case IMediaPlayer.MEDIA_ERROR_TIMED_OUT://数据超时
                        Log.d(TAG, "onInfo: -110;//数据超时");
                        break;
                    case IMediaPlayer.MEDIA_INFO_UNKNOWN://未知信息
                        Log.d(TAG, "onInfo: ");
                        break;
                    case 2://播放下一条
                        Log.d(TAG, "onInfo: 播放下一条");
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://视频开始渲染
                        Log.d("TAG", "onInfo: 视频渲染");
                        // Stops the first speed thread and removes the loading visuals once a
                        // video frame is drawn.
                        firstBuffer = false;
                        recoding_bar.setVisibility(View.GONE);
                        recoding_default_image.setVisibility(View.GONE);
                        Log.d(TAG, "startVideo: " + player.getDuration());
                        break;
                    case IMediaPlayer.MEDIA_ERROR_SERVER_DIED://服务挂掉
                        Log.d(TAG, "onInfo: 服务挂掉");
                        break;
                    case IMediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                        Log.d(TAG, "onInfo: 数据错误没有有效的回收");
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING://视频日志跟踪中
                        Log.d(TAG, "onInfo: 视频日志跟踪中");
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START://视频开始缓冲
                        Log.d(TAG, "onInfo: 视频开始缓冲中");
                        // Only status "2" shows the spinner and the speed during later buffering;
                        // any other status just logs the event.
                        switch (status) {
                            case "2":
                                recoding_bar.setVisibility(View.VISIBLE);
                                speedText.setVisibility(View.VISIBLE);
                                // isLoading is cleared before the thread starts, so a repeated
                                // BUFFERING_START before BUFFERING_END skips this block and runs
                                // no second thread.
                                if (isLoading) {//在缓冲时再开启线程
                                    isLoading = false;
                                    tag = true;
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            while (tag) {
                                                try {
                                                    sleep(1000);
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
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END://视频缓冲结束
                        Log.d(TAG, "onInfo: 缓冲结束");
                        // Hides the buffering visuals and ends both speed loops; isLoading goes
                        // back to true so the next buffering start may launch a new thread.
                        recoding_bar.setVisibility(View.GONE);
                        speedText.setVisibility(View.GONE);
                        tag = false;//不再给网速赋值
                        isLoading = true;//切换标志，如果数据不够几准备重新加载
                        firstBuffer = false;
                        break;//缓冲结束
                    case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH://宽带网络 网速方面
                        Log.d(TAG, "onInfo: 宽带网络 网速方面");
                        break;
                    case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                        Log.d(TAG, "onInfo: 800");
                        break;
                    case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE://不可设置播放位置
                        Log.d(TAG, "onInfo: 不可设置播放位置，直播方面");
                        break;
                    case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                        Log.d(TAG, "onInfo: 802");
                        break;
                    case IMediaPlayer.MEDIA_INFO_TIMED_TEXT_ERROR:
                        Log.d(TAG, "onInfo: 900");
                        break;
                    case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE://字幕属性不支持
                        Log.d(TAG, "onInfo: 不支持字幕");
                        break;
                    case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT://字幕超时
                        Log.d(TAG, "onInfo: 字幕超时");
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED://视频方向发生改变
                        Log.d(TAG, "onInfo: 视频改变方向");
                        break;
                    case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START://音频开始渲染
                        Log.d("TAG", "onInfo: 音频渲染");
                        firstBuffer = false;
                        speedText.setVisibility(View.GONE);//隐藏速度
                        Log.d(TAG, "startVideo: " + player.getDuration());
                        break;
                }
                // Every branch only logs or changes UI and flags; the listener returns false in
                // every case.
                return false;
            }
        });
    }

    /**
     * Created on the main thread, so handleMessage runs there and may change speedText, which the
     * polling threads cannot do.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // msg.obj is the boxed long from showNetSpeed, unboxed by the cast.
                    speed = (long) msg.obj;
                    // Values under 1000 are shown as KB/s; values above 1000 are formatted by
                    // NetWork.changeSpeed and shown with an M/s suffix.
                    if (speed < 1000) {
                        speedText.setText(speed + " kb/s");
                    } else if (speed > 1000) {
                        String s = NetWork.changeSpeed(speed);
                        speedText.setText(s + " M/s");
                    }

                    break;
            }
        }
    };

    /**
     * Runs on the polling threads, so it only computes the value and posts it. The text view is
     * updated in handler on the main thread. A sample in the same millisecond as the last one is
     * skipped.
     */
    private synchronized void showNetSpeed() {
        // Synchronized because both polling threads can run this at once and share lastTimeStamp
        // and lastTotalRxBytes, which each call reads and then overwrites.
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // Returning here also avoids a division by zero in the speed formula below.
        if (nowTimeStamp == lastTimeStamp) {
            return;
        }
        // Kilobytes received, scaled to per second. Example: last 5000 KB at time t, now 5600 KB
        // at t + 1000 ms, gives (600 * 1000) / 1000 = 600 KB/s.
        long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        Message msg = Message.obtain();
        msg.what = 100;
        msg.obj = speed;
        Log.d("TAG", "showNetSpeed: " + speed);
        // Message what 100 is the only code handler acts on.
        handler.sendMessage(msg);
    }

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;

    private long getTotalRxBytes() {
        // Returns 0 when the per-app counter reports UNSUPPORTED; otherwise the device-wide
        // received total, integer-divided by 1024, so 5,120,000 bytes gives 5000.
        return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
        // Audio focus is muted while paused and unmuted in onResume through the same MediaUtils
        // call with the opposite flag.
        MediaUtils.muteAudioFocus(mContext, true);
        if (wakeLock != null) {
            // Lets the screen dim while the activity is hidden; onResume takes the lock again.
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
        MediaUtils.muteAudioFocus(mContext, false);
        // Checks isHeld so that resuming after a pause takes the lock again, and an extra acquire
        // is skipped while it is still held.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // Besides releasing the lock, clears both loop flags so the speed threads leave their
        // loops within about one second.
        super.onBackPressed();
        if (wakeLock != null) {
            wakeLock.release();
        }
        firstBuffer = false;//中断首次接触缓冲线程
        tag = false;//中断继续缓冲线程
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recoding_include://放大缩小视频
                // A GONE top bar means the last tap went full screen, so this tap restores the bar
                // and player bottom bar and leaves full screen; otherwise it does the reverse.
                if (recoding_top_rela.getVisibility() == View.GONE) {
                    recoding_top_rela.setVisibility(View.VISIBLE);
                    player.hideBottonBar(false);
                    full(false);
                } else {
                    full(true);
                    recoding_top_rela.setVisibility(View.GONE);
                    player.hideBottonBar(true);
                }
                break;
            case R.id.recoding_back_rela://返回键
                onBackPressed();
                break;
            case R.id.recoding_back://返回键
                onBackPressed();
                break;
            case R.id.recoding_ac_netWork_play:

                // The mobile-data prompt is hidden before playback starts, so it disappears once
                // the user agrees to play.
                recoding_ac_netHint.setVisibility(View.GONE);
                recoding_ac_netWork_play.setVisibility(View.GONE);
                startVideo();
                break;
        }
    }
}
