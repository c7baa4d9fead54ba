/*
 * Plays a live stream in landscape and overlays bullet comments, a like counter and a viewer
 * counter that it keeps in step with a server. onCreate reads the room's fields from the launching
 * Intent, builds the stream path from the room id, keeps the screen on, binds the views, starts
 * the IjkVideoView and starts a polling thread. Every two seconds that thread posts message 200 to
 * the main-thread handler, which sends a POST carrying the last seen text id. The reply updates
 * the counters, feeds new comments into the DanmakuView and plays a heart for each like gained.
 * The danmuStart flag and the danmuRound counter are the shared state that starts and stops
 * polling, while the bar buttons refresh, switch comments, send likes or post a comment.
 */
package com.renlarix.mobile2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dou361.ijkplayer.widget.IjkVideoView;
import com.renlarix.mobile2.app.MyApplication;
import com.renlarix.mobile2.bean.DanmuBean;
import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.parse.ParseDanmu;
import com.renlarix.mobile2.parse.ParseZan;
import com.renlarix.mobile2.single.MyTypeFace;
import com.renlarix.mobile2.single.Single;
import com.renlarix.mobile2.utils.HiddenTopBar;
import com.renlarix.mobile2.utils.HttpUtils;
import com.renlarix.mobile2.utils.SecretKey;
import com.renlarix.mobile2.view.CurveLayout;
import com.renlarix.mobile2.view.MediaUtils;
import com.opendanmaku.DanmakuItem;
import com.opendanmaku.DanmakuView;
import com.opendanmaku.IDanmakuItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import tv.danmaku.ijk.media.player.IMediaPlayer;

//横屏直播页面
public class LivingHorizontalActivity extends AppCompatActivity {

    /**
     * Container that covers the screen; a tap on it shows or hides the top and bottom bars
     * together.
     */
    private RelativeLayout living_include;
    private RelativeLayout living_top_rela;
    private RelativeLayout living_bottom_rela;
    private TextView live_back;
    private Context mContext;
    private TextView live_detail_title;
    private TextView live_hot_tag;
    private TextView live_hot_num;
    private TextView live_person_tag;
    private TextView live_person_num;

    private TextView live_refresh;
    private TextView live_switch_danmu;
    private TextView live_love;

    private FrameLayout frameLayout;
    private CurveLayout periscopeLayout;


    private DanmakuView danmakuView;
    private View view;

    private EditText textEditText;

    private IjkVideoView ijkVideoView;
    //播放地址
    private String liveUrl = "";

    /**
     * Values copied from the Intent extras in dealIntent; any missing extra stays null.
     */
    private String vurl = "";
    private String romid = "";
    private String userid = "";
    private String status = "";
    private String romname = "";
    /**
     * Local like count as a decimal string; conpareFabulous compares it with the server's count
     * and replaces it when the server's count is higher.
     */
    private String zan = "";
    private String onLine = "";

    /**
     * Stream path built from romid in dealIntent and handed to the player in loadIjk, so
     * dealIntent must run first.
     */
    private String path = "";

    /**
     * Screen-bright lock, taken in alwaysLight and onResume and released in onPause and
     * onBackPressed.
     */
    private PowerManager.WakeLock wakeLock;
    private ImageView image_default;
    //弹幕开关
    private boolean danmuState = true;
    /**
     * Room entry and exit parameters, each created on first use and reused on later calls.
     */
    private RequestParams paramsInto;
    private RequestParams paramsOutof;
    //已获取到的弹幕编号
    private int textid = 0;

    /**
     * Read by the polling thread and by the handler on each 200 message; setting it false stops
     * polling at the next cycle.
     */
    private boolean danmuStart = true;
    /**
     * Raised by one on each startDanmuThread call; a thread keeps running only while its captured
     * value still equals this.
     */
    private int danmuRound = 0;

    private int moveLength = 585;

    /**
     * onBackPressed leaves danmuStart untouched when this is true.
     */
    private boolean up = false;


    /**
     * Created on the main thread, so messages sent from the polling thread are handled there and
     * can touch views and start requests.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A 200 message starts one poll, but only while danmuStart is still true, so
                // messages queued after polling stopped do nothing.
                case 200:
                    if (danmuStart) {
                        startGetDanmu();
                    }
                    break;

                // A 500 message moves focus to the comment input field.
                case 500:
                    send_danmu_et.requestFocus();
                    break;
            }
        }
    };

    RelativeLayout root_layout;


    private String TAG = "TAG";


    /**
     * The order of calls matters: dealIntent fills romname, zan, onLine and path before initRela
     * shows them and loadIjk plays the stream, and startPlay binds the comment view before the
     * polling thread needs it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_living_avtivity);
        if (MyApplication.checkActivity(this)) {
            MyApplication.setActivity(this);
        }
        HiddenTopBar.ImmerseBar(this);
        if (savedInstanceState != null) {
            zan = savedInstanceState.getString("zan");
        }
        // Hides the status bar so the video fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dealIntent();
        alwaysLight();
        initRela();
        loadIjk();
        startPlay();
        doHuaWei();
    }

    /**
     * Reads a stored height string from the doHuaWei preferences and, if it isn't empty, uses it
     * as the root layout's right margin in pixels. For example, a value of "120" keeps the content
     * 120 px clear of the right edge. An empty or missing value leaves the layout as it is, and
     * Integer.parseInt throws on non-numeric text.
     */
    private void doHuaWei() {
        SharedPreferences preferences = getSharedPreferences("doHuaWei", 0);
        String bottom_height = preferences.getString("bottom_height", "");
        if (bottom_height != null && bottom_height.length() > 0) {
            int height = Integer.parseInt(bottom_height);
            root_layout = (RelativeLayout) findViewById(R.id.root_layout);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, height, 0);
            root_layout.setLayoutParams(params);
        }
    }

    /**
     * All player setup happens only when Single.initIjk() returns true; after it, the listeners
     * drive the cover image from playback events.
     */
    private void loadIjk() {
        if (Single.initIjk()) {
            ijkVideoView = (IjkVideoView) findViewById(R.id.ijkPlayer);
            // On a playback error the cover image switches to the end picture and is shown, and
            // returning true marks the error as handled.
            ijkVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                    //加载失败提示用户
                    image_default.setImageResource(R.mipmap.horizontal_end);
                    image_default.setVisibility(View.VISIBLE);
                    return true;
                }
            });
            ijkVideoView.setVideoURI(Uri.parse(path));
            // Locks the screen to landscape while the stream loads.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ijkVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                    Log.d(TAG, "这是竖屏监听: " + i);
                    switch (i) {
                        //缓冲开始，开始loading
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            // Sets the default picture as the cover's background without changing
                            // its visibility, so it is seen only if the cover is already showing.
                            image_default.setBackground(Single.getRes(LivingHorizontalActivity.this).getDrawable(R.mipmap.all_live_default));
                            break;
                        //缓冲结束，显示画面
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            Log.d(TAG, "缓冲结束: 1");
                            break;
                        //视频渲染开始，视频展示
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            Log.d(TAG, "视频渲染: 2");
                            // The first rendered frame hides the cover image.
                            image_default.setVisibility(View.GONE);
                            break;
                        //音频渲染开始，开始播放
                        case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                            Log.d(TAG, "音频渲染: 3");
                            break;
                    }
                    // Returning false leaves each info event open to the player's own handling.
                    return false;
                }
            });
            // Playback starts as soon as the stream is prepared, and the cover is hidden at the
            // same time.
            ijkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    ijkVideoView.start();
                    image_default.setVisibility(View.GONE);
                }
            });

            // This reading is taken right after the URI is set, before preparation, and is only
            // logged.
            int bufferPercentage = ijkVideoView.getBufferPercentage();
            Log.d(TAG, "loadIjk: " + bufferPercentage);
        }

    }

    //开始弹幕线程
    private void startDanmuThread() {
        //开始获取弹幕
        danmuStart = true;
        // Example: the first call sets danmuRound to 1 and that thread captures 1; a second call
        // sets it to 2, so the first thread fails its check after its next sleep and exits.
        final int round = ++danmuRound;
        new Thread() {

            @Override
            public void run() {
                super.run();
                // danmuStart is read once per 2-second cycle. After it turns false the loop may
                // still send one more 200, which the handler then drops. Each call to
                // startDanmuThread starts a separate thread, and a thread started earlier ends
                // once a newer one has started.
                while (danmuStart && round == danmuRound) {
                    try {
                        // The sleep comes before the send, so the first poll happens two seconds
                        // after the thread starts.
                        Thread.sleep(2 * 1000);
                        handler.sendEmptyMessage(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            }
        }.start();

    }

    /**
     * Must run after dealIntent, since it writes the title and the two counts from the Intent
     * values. It binds the views, sets the icon font and registers the overlay, cancel and send
     * listeners.
     */
    private void initRela() {
        image_default = (ImageView) findViewById(R.id.image_default);
        //包裹的点击事件的容器
        living_include = (RelativeLayout) findViewById(R.id.living_include);
        //直播爱心
        periscopeLayout = (CurveLayout) findViewById(R.id.live_periscopeLayout);
        //弹幕布局
        frameLayout = (FrameLayout) findViewById(R.id.live_frameLayout);
        //顶部标题栏
        living_top_rela = (RelativeLayout) findViewById(R.id.living_top_rela);
        live_back = (TextView) findViewById(R.id.live_back);
        live_back.setTypeface(MyTypeFace.getIconfont(this));
        live_detail_title = (TextView) findViewById(R.id.live_detail_title);
        live_detail_title.setText(romname);
        //热度标签
        live_hot_tag = (TextView) findViewById(R.id.live_hot_tag);
        live_hot_tag.setTypeface(MyTypeFace.getIconfont(this));
        live_hot_num = (TextView) findViewById(R.id.live_hot_num);
        live_hot_num.setText(zan);
        //观看人数
        live_person_tag = (TextView) findViewById(R.id.live_person_tag);
        live_person_tag.setTypeface(MyTypeFace.getIconfont(this));
        live_person_num = (TextView) findViewById(R.id.live_person_num);
        live_person_num.setText(onLine);
        //发弹幕栏
        send_danmu_rela = (RelativeLayout) findViewById(R.id.send_danmu_rela);
        cancel_danmu_et = (TextView) findViewById(R.id.cancel_danmu_et);
        cancel_danmu_et.setTypeface(MyTypeFace.getIconfont(this));
        send_danmu_et = (EditText) findViewById(R.id.send_danmu_et);
        gogogo = (Button) findViewById(R.id.gogogo);

        //初始化事件
        living_include.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (living_top_rela.getVisibility() == View.VISIBLE) {
                    // The keyboard is hidden only when the window already has a decor view, using
                    // the tapped view's window token.
                    View view1 = getWindow().peekDecorView();
                    if (view1 != null) {
                        //关闭软键盘
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    living_top_rela.setVisibility(View.GONE);
                    living_bottom_rela.setVisibility(View.GONE);
                    HiddenTopBar.full(LivingHorizontalActivity.this, true);
                } else {
                    living_top_rela.setVisibility(View.VISIBLE);
                    living_bottom_rela.setVisibility(View.VISIBLE);
                    HiddenTopBar.full(LivingHorizontalActivity.this, false);
                }
            }
        });
        cancel_danmu_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send_danmu_rela.setVisibility(View.GONE);
                View view1 = getWindow().peekDecorView();
                if (view1 != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        // Empty input only shows a toast and leaves the send bar open. Otherwise the keyboard
        // closes, the text is posted, and the bar is hidden and cleared. TextUtils.isEmpty treats
        // only zero-length text as empty, so text made of spaces is sent.
        gogogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String input = send_danmu_et.getText().toString();
                if (TextUtils.isEmpty(input)) {
                    Toast.makeText(LivingHorizontalActivity.this, "请输入弹幕！", Toast.LENGTH_SHORT).show();
                } else {
                    View view1 = getWindow().peekDecorView();
                    if (view1 != null) {
                        //关闭软键盘
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    postDanmu(input);
                    send_danmu_rela.setVisibility(View.GONE);
                    send_danmu_et.setText("");
                }
            }
        });

        //底部栏
        living_bottom_rela = (RelativeLayout) findViewById(R.id.living_bottom_rela);
        //刷新按钮
        live_refresh = (TextView) findViewById(R.id.live_refresh);
        live_refresh.setTypeface(MyTypeFace.getIconfont(this));
        //开关弹幕
        live_switch_danmu = (TextView) findViewById(R.id.live_switch_danmu);
        live_switch_danmu.setTypeface(MyTypeFace.getIconfont(this));
        //爱心
        live_love = (TextView) findViewById(R.id.live_love);
        live_love.setTypeface(MyTypeFace.getIconfont(this));

        //隐藏头部以及底部标题栏
        living_top_rela.setVisibility(View.GONE);
        living_bottom_rela.setVisibility(View.GONE);
    }

    /**
     * Slides the bottom bar down 585 px over 500 ms and keeps the last frame. When the animation
     * ends, it clears it and lowers bottomMargin by the same 585 so the real layout matches where
     * the bar was drawn. For example, a margin of 0 becomes -585.
     */
    private void closeAnim() {
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, 585);
        translate.setDuration(500);
        translate.setFillAfter(true);
        living_bottom_rela.startAnimation(translate);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                living_bottom_rela.clearAnimation();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) living_bottom_rela.getLayoutParams();
                layoutParams.bottomMargin -= 585;
                living_bottom_rela.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Binds the comment view that flyDanmu writes into and that the lifecycle methods show, hide
     * and clear.
     */
    private void initDanmaku() {
        danmakuView = (DanmakuView) findViewById(R.id.danmakuView);
        view = findViewById(R.id.videoView);
    }


    private RelativeLayout send_danmu_rela;
    TextView cancel_danmu_et;
    EditText send_danmu_et;
    Button gogogo;

    /**
     * Copies the room fields from the Intent. The stream path is a fixed RTMP prefix followed by
     * romid, and zan must be a decimal number for the later like comparison.
     */
    private void dealIntent() {
        vurl = getIntent().getStringExtra("vurl");
        romid = getIntent().getStringExtra("romid");
        userid = getIntent().getStringExtra("userid");
        status = getIntent().getStringExtra("status");
        romname = getIntent().getStringExtra("romname");
        zan = getIntent().getStringExtra("zan");
        onLine = getIntent().getStringExtra("online");
        path = "rtmp://live.videohost.example/channel/" + romid;
        Log.d(TAG, "直播地址: " + path);
    }

    private boolean hideKeyBoard = false;

    //设置屏幕常亮
    private void alwaysLight() {
        // Takes a screen-bright wake lock so the display stays on while the stream plays.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Not reference-counted: the acquire here and each one in onResume hold the one lock, and
        // one release() in onPause or onBackPressed frees it.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveTAG");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

    }

    /**
     * Binds the comment view first, then reports room entry through HttpUtils, then starts
     * polling.
     */
    private void startPlay() {
        initDanmaku();
        //进入房间
        HttpUtils.getIntoRoom(romid, this);
        //开始接收弹幕
        startDanmuThread();
    }

    //进入房间
    private void getIntoRoom() {
        // The URL joins WebBean.PREFIX, the entry action, WebBean.LINK_TAG and the value from
        // SecretKey.getSecretKey; the body carries romid, and the reply is only logged.
        if (paramsInto == null) {
            paramsInto = new RequestParams(WebBean.PREFIX + "column_live/liveaction.php?a=in" + WebBean.LINK_TAG + SecretKey.getSecretKey(this));
        }
        paramsInto.addBodyParameter("romid", romid);

        x.http().request(HttpMethod.POST, paramsInto, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "进入房间: " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    //退出房间
    private void getOutofRoom() {
        // Builds the exit request the same way as getIntoRoom, but with the out action.
        if (paramsOutof == null) {
            paramsOutof = new RequestParams(WebBean.PREFIX + "column_live/liveaction.php?a=out" + WebBean.LINK_TAG + SecretKey.getSecretKey(this));
        }
        paramsOutof.addBodyParameter("romid", romid);

        x.http().request(HttpMethod.POST, paramsOutof, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "退出房间 " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }


    /**
     * Pauses the player, hides the comments, calls MediaUtils.muteAudioFocus with true and
     * releases the wake lock; polling keeps running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ijkVideoView.onPause();
        danmakuView.hide();
        MediaUtils.muteAudioFocus(mContext, true);
        if (wakeLock != null) {
            wakeLock.release();
        }
        Log.d(TAG, "onPause: ");
    }

    /**
     * Undoes onPause step by step, calling muteAudioFocus with false and taking the wake lock
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ijkVideoView.onResume();
        danmakuView.show();
        MediaUtils.muteAudioFocus(mContext, false);
        if (wakeLock != null) {
            wakeLock.acquire();
        }

        Log.d(TAG, "onResume: ");
    }

    /**
     * Clearing danmuStart makes the polling thread exit after its next sleep and makes the handler
     * drop any 200 message still queued.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        danmuStart = false;
        ijkVideoView.destroyDrawingCache();
        ijkVideoView.stopPlayback();
        danmakuView.clear();
        Log.d(TAG, "onDestroy: ");
    }


    @Override
    public void onBackPressed() {
        // The first back press while the send bar is open only closes that bar. A later press
        // leaves the room, stops polling unless up is true, and releases the wake lock.
        if (send_danmu_rela.getVisibility() == View.VISIBLE) {
            send_danmu_rela.setVisibility(View.GONE);
        } else {

            super.onBackPressed();
            if (!up) {
                danmuStart = false;
            }
            if (wakeLock != null) {
                wakeLock.release();
            }
            //退出房间
            HttpUtils.getOutofRoom(romid, this);
        }

    }

    /**
     * Dispatches clicks on the bar buttons by view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            // No break, so live_back_rela runs the same code as live_back.
            case R.id.live_back_rela:

            case R.id.live_back:
                //返回
                danmuStart = false;
                onBackPressed();
                break;
            // Starts a refresh and then shows a toast and the cover image; the cover belongs to
            // the view tree that refresh has just rebuilt.
            case R.id.live_refresh:
                //刷新
                refresh();
                Toast.makeText(this, "刷新中,请稍等！", Toast.LENGTH_SHORT).show();
                image_default.setVisibility(View.VISIBLE);
                break;
            case R.id.live_switch_danmu:
                //弹幕开关
                if (danmuState) {
                    frameLayout.setVisibility(View.GONE);
                    danmuState = false;
                    String close = getResources().getString(R.string.live_close_danmu);
                    live_switch_danmu.setText(close);
                    live_switch_danmu.setTextColor(getResources().getColor(R.color.top_color));
                    danmuStart = false;
                } else {
                    frameLayout.setVisibility(View.VISIBLE);
                    danmuState = true;
                    String open = getResources().getString(R.string.live_open_danmu);
                    live_switch_danmu.setText(open);
                    live_switch_danmu.setTextColor(getResources().getColor(R.color.theme));
                    danmuStart = true;
                    startDanmuThread();
                }
                break;
            // Plays one heart at once and sends the like; the server's reply then sets the shown
            // count.
            case R.id.live_love:
                //爱心

                periscopeLayout.addHeart();
                postFabulous();
                break;
            // Opens the send bar, focuses its input and toggles the soft keyboard open.
            case R.id.ready_send_bt:
                //发送弹幕
                send_danmu_rela.setVisibility(View.VISIBLE);
                send_danmu_et.requestFocus();
                //打开软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }

    /**
     * Rebuilds the screen in place by calling the lifecycle methods in order. Polling stops first.
     * onPause and onDestroy stop the player and clear the comments. onCreate, called with a bundle
     * holding zan, sets the content view again, restarts playback and starts a new polling thread.
     * onResume then takes the wake lock again.
     */
    private void refresh() {
        danmuStart = false;
        onPause();
        onDestroy();
        Bundle bundle = new Bundle();
        bundle.putString("zan", zan);
        onCreate(bundle);
        onResume();


    }

    //获取弹幕
    private void startGetDanmu() {
        //尝试获取数据

        RequestParams params = new RequestParams(HttpUtils.getWebUrl(WebBean.LIVE_DANMU_GET, this));
        // The body carries the room, the user and the textid from the previous reply, and each
        // reply replaces textid with its own textnum.
        params.addBodyParameter("romid", romid);
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("textid", textid + "");
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "数据: " + result);
                Log.d(TAG, "数据: " + result.length());
                // A reply shorter than 80 characters is parsed as one without comments, and a
                // longer reply as one with comments; for example, a 60-character reply takes the
                // first branch.
                if (result.length() < 80) {
                    Log.d(TAG, "onSuccess: 没弹幕");
                    DanmuBean danmuBean = ParseDanmu.parseNoDanmu(result);
                    String zan = danmuBean.getZan();
                    String textnum = danmuBean.getTextnum();
                    String online = danmuBean.getOnline();
                    // Only non-empty values overwrite the counters, so an absent field keeps the
                    // last shown number.
                    if (zan != null && zan.length() > 0) {
                        live_hot_num.setText(zan);
                    }
                    if (online != null && online.length() > 0) {
                        live_person_num.setText(online);
                    }
                    conpareFabulous(zan); //通过服务器返回的点赞数量与本地比较，再设置差值数量的动画在播放
                    // textnum must be a decimal integer, because Integer.parseInt throws on
                    // anything else, null included.
                    textid = Integer.parseInt(textnum);
                } else {
                    Log.d(TAG, "onSuccess: 有弹幕");
                    DanmuBean danmuBean = ParseDanmu.parseHaveDanmu(result);
                    String zan = danmuBean.getZan();
                    String textnum = danmuBean.getTextnum();
                    String online = danmuBean.getOnline();
                    List<String> list = danmuBean.getList();
                    textid = Integer.parseInt(textnum);
                    if (zan != null && zan.length() > 0) {
                        live_hot_num.setText(zan);
                    }
                    if (online != null && online.length() > 0) {
                        live_person_num.setText(online);
                    }
                    // Comments are animated only when the reply holds at least one.
                    if (list != null && list.size() > 0) {
                        //list传入飞屏动画
                        flyDanmu(list);
                    }
                    conpareFabulous(zan); //通过服务器返回的点赞数量与本地比较，再设置差值数量的动画在播放
                }
            }

            // Failures are ignored, and the next tick two seconds later simply polls again.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    //通过服务器返回的点赞数量与本地比较，再设置差值数量的动画在播放
    private void conpareFabulous(String currentZan) {
        int current = Integer.parseInt(currentZan);
        int before = Integer.parseInt(zan);
        if (current > before) {
            if ((current - before) > 20) {
                for (int i = 0; i < 20; i++) {
                    periscopeLayout.addHeart();
                }
            } else {
                for (int i = 0; i < current - before; i++) {
                    periscopeLayout.addHeart();
                }

            }

            zan = currentZan;
        }

    }

    /**
     * Turns each string into one DanmakuItem, using the view's current width and fixed style
     * arguments, and adds the whole batch in a single call.
     */
    private void flyDanmu(List<String> list) {
        List<IDanmakuItem> danmus = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            DanmakuItem danmakuItem = new DanmakuItem(this, new SpannableString(list.get(i)), danmakuView.getWidth(), 5, R.color.top_color, 20, 2);
            danmus.add(danmakuItem);
        }

        danmakuView.addItem(danmus, true);
    }


    private void postDanmu(String input) {
        // Posts the room, the user and the typed text; the reply is only logged.
        RequestParams params = new RequestParams(HttpUtils.getWebUrl(WebBean.LIVE_DANMU_POST, this));
        params.addBodyParameter("romid", romid);
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("text", input);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    //发送点赞
    private void postFabulous() {
        // Sends the room id as a like. A non-null count parsed from the reply replaces the shown
        // number, but zan is left unchanged, so the next poll's comparison still counts this like
        // and plays one more heart for it.
        RequestParams params = new RequestParams(HttpUtils.getWebUrl(WebBean.LIVE_FABULOUS, this));
        Log.d(TAG, "postFabulous: " + HttpUtils.getWebUrl(WebBean.LIVE_FABULOUS, this));
        params.addBodyParameter("romid", romid);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String zan1 = ParseZan.parseZan(result);
                //只要服务器有返回数据，则将当前点赞更新为服务器返回的
                if (zan1 != null) {
                    live_hot_num.setText(zan1);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
