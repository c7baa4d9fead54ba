/*
 * Plays a room's live stream in a portrait player and overlays comments (danmaku), a like count
 * and an online count, all fetched at intervals, while letting the user send comments and likes.
 * onCreate runs a fixed chain: it reads the intent extras, builds the request objects, holds a
 * screen wake lock, sets up the player, binds the views, fills the first texts, then starts
 * polling and makes room for a navigation bar. A background thread posts message 200 to the
 * handler every two seconds. The handler then POSTs for new comments with textid as a cursor,
 * refreshes the counters and floats hearts for new likes. A global-layout listener compares the
 * visible window height with the screen height to show or hide the comment input above the soft
 * keyboard. Lifecycle callbacks pause, resume and stop the player, the wake lock and the polling.
 */
package com.renlarix.mobile2;

import android.content.Context;
import android.graphics.Rect;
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
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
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
import com.renlarix.mobile2.parse.ParseSuccess;
import com.renlarix.mobile2.parse.ParseZan;
import com.renlarix.mobile2.single.MyTypeFace;
import com.renlarix.mobile2.single.Single;
import com.renlarix.mobile2.utils.AnimList;
import com.renlarix.mobile2.utils.HiddenTopBar;
import com.renlarix.mobile2.utils.HttpUtils;
import com.renlarix.mobile2.utils.HuaWeiPhone;
import com.renlarix.mobile2.utils.SecretKey;
import com.renlarix.mobile2.view.CurveLayout;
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

/**
 * Implements the global-layout callback so that initRela can register the activity itself on the
 * root view's tree observer; onDestroy and onBackPressed remove that registration.
 */
public class LivingVerticalActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    private String TAG = "TAG";
    private IjkVideoView ijkVideoView;
    private DanmakuView danmakuView;
    /**
     * Built in dealIntent from a fixed live prefix plus romid. It is empty until then, and loadIjk
     * reads it, so dealIntent must run first.
     */
    private String path = "";
    private View view;
    private RelativeLayout vertical_living_top_rela;
    private RelativeLayout vertical_living_bottom_rela;
    private RelativeLayout vertical_living_num_hot_rela;
    /**
     * Whether the top, bottom and count overlays are shown. It starts false, which matches
     * initRela hiding all three.
     */
    private boolean isVisable = false;
    private RelativeLayout vertical_living_danMu_send_rela;
    private RelativeLayout living_include;
    /**
     * Polling switch read by both the timer thread and the handler. False ends the thread's loop
     * and makes the handler drop ticks that are already queued.
     */
    private boolean danmuStart = true;
    /**
     * Generation counter. Each startDanmuThread raises it, and a running thread whose captured
     * round no longer matches stops looping.
     */
    private int danmuRound = 0;
    /**
     * Whether the comment layer is shown and the toggle button is in its open state. It is kept
     * apart from danmuStart, which only drives polling.
     */
    private boolean danmuState = true;
    private TextView vertical_live_back;
    private RequestParams getDanMuParams;
    private TextView vertical_live_detail_title;
    private RequestParams postZamParams;
    private RequestParams postDanMu;
    /**
     * Cursor sent with every poll. It starts at 0 and is replaced by the server's textnum after
     * each successful reply.
     */
    private int textid = 0;
    private String liveUrl = "";
    private String vurl = "";
    private String romid = "";
    private String userid = "";
    private String status = "";
    private String romname = "";
    /**
     * Like count last seen, first taken from the intent. conpareFabulous parses it as an int, so
     * it must hold numeric text.
     */
    private String zan = "";
    private String onLine = "";
    private TextView vertical_living_hot_tv;
    private TextView vertical_living_person_tv;
    /**
     * Created non-reference-counted in alwaysLight, so one release undoes any number of acquires.
     */
    private PowerManager.WakeLock wakeLock;
    TextView vertical_live_love;
    TextView vertical_live_refresh;
    TextView vertical_live_switch_danmu;
    private CurveLayout periscopeLayout;
    private FrameLayout vertical_live_frameLayout;
    private RelativeLayout vertical_living_danMu_rela;
    private EditText vertical_living_danMu_editText;
    TextView vertical_ready_send_bt;
    private RequestParams paramsInto;
    private RequestParams paramsOutof;
    /**
     * Aspect-ratio mode handed to the player when the first video frame renders. Nothing here
     * changes it from 0.
     */
    private int currentShowType = 0;
    private ImageView image_default;

    /**
     * Created with the activity, so it runs on the main thread. The timer thread only sends
     * message 200, and the request and view updates in startGetDanmu happen here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    // Checked again here because a tick that was queued before polling was
                    // switched off would otherwise still start a request.
                    if (danmuStart) {
                        startGetDanmu();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private RelativeLayout vertical_living_rootView;
    private TextView vertical_living_person_ic;
    private TextView vertical_living_hot_ic;
    FrameLayout vertical_living_frame;
    /**
     * Guards the top-bar hiding so it runs once. refresh calls onCreate again on this same
     * instance, and that second pass skips it.
     */
    private boolean hidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hidden) {
            hidden = true;
            HiddenTopBar.hidden(this);
        }
        setContentView(R.layout.activity_living_vertical);
        if (MyApplication.checkActivity(this)) {
            MyApplication.setActivity(this);
        }
        HiddenTopBar.ImmerseBar(this);//移除状态栏 开启沉浸式
        // The order matters. dealIntent fills path and the texts for loadIjk and setData,
        // initParams must exist before the first poll, and initRela binds
        // vertical_living_bottom_rela, which doHuaWei moves.
        dealIntent();
        initParams();
        alwaysLight();
        loadIjk();
        initRela();
        setData();
        startPlay();
        doHuaWei();
    }

    private void doHuaWei() {
        // When a virtual navigation bar is reported (non-zero height), the danmaku frame and the
        // bottom bar are lifted by that height. Each view keeps its own LayoutParams and XML rules
        // and gets that bottom margin. For example, a 96 px bar puts both 96 px above the bottom.
        int virtualBarHeigh = HuaWeiPhone.getVirtualBarHeigh(this);
        if (virtualBarHeigh != 0) {
            vertical_living_frame = (FrameLayout) findViewById(R.id.vertical_living_frame);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vertical_living_frame.getLayoutParams();
            params.setMargins(0, 0, 0, virtualBarHeigh);
            vertical_living_frame.setLayoutParams(params);
            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) vertical_living_bottom_rela.getLayoutParams();
            bottomParams.setMargins(0, 0, 0, virtualBarHeigh);
            vertical_living_bottom_rela.setLayoutParams(bottomParams);
        }
    }

    /**
     * Each request object is built once and reused. Every sender calls clearParams before adding
     * fields, so bodies from earlier calls don't pile up.
     */
    private void initParams() {
        getDanMuParams = new RequestParams(HttpUtils.getWebUrl(WebBean.LIVE_DANMU_GET, this));
        postZamParams = new RequestParams(HttpUtils.getWebUrl(WebBean.LIVE_FABULOUS, this));
        postDanMu = new RequestParams(HttpUtils.getWebUrl(WebBean.LIVE_DANMU_POST, this));
    }

    /**
     * Binds the comment view before polling begins, because flyDanmu needs danmakuView when a
     * reply carries comments. Entry into the room is reported through HttpUtils.
     */
    private void startPlay() {
        initDanmaku();
        HttpUtils.getIntoRoom(romid, this);
        startDanmuThread();
    }

    //通知服务器，已进入房间
    private void getIntoRoom() {
        // Built on the first call and kept in the field, so later calls reuse the same request
        // object. The URL carries the action "in" and the key from SecretKey.
        if (paramsInto == null) {
            paramsInto = new RequestParams(WebBean.PREFIX + "column_live/liveaction.php?a=in" + WebBean.LINK_TAG + SecretKey.getSecretKey(this));
        }
        paramsInto.addBodyParameter("romid", romid);
        // Only a success reply is used, and it is only logged. Errors, cancellation and completion
        // are ignored.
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

    //通知服务器，已退出房间
    private void getOutofRoom() {
        // Same scheme as getIntoRoom, with the action "out" and its own cached request object.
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

    //弹幕
    private void initDanmaku() {
        // danmakuView has to be bound here because flyDanmu, onPause, onResume and onDestroy all
        // call it.
        danmakuView = (DanmakuView) findViewById(R.id.vertical_danmakuView);
        view = findViewById(R.id.vertical_videoView);
    }

    private void alwaysLight() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A bright-screen wake lock keeps the display on at full brightness while the stream
        // plays.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveTAG");
        // Without reference counting, the acquire in onResume that follows the one here needs only
        // the single release in onPause.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ijkVideoView.onPause();
        danmakuView.hide();
        // Released on pause and taken again in onResume, so the screen may sleep while the
        // activity is in the background.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ijkVideoView.onResume();
        danmakuView.show();
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        // The 90-degree rotation is applied only when the player is already playing at resume
        // time.
        if (ijkVideoView.isPlaying()) {
            ijkVideoView.setRotation(90);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops playback and clears the comments. Setting danmuStart to false ends polling, and
        // the layout listener is removed. refresh also calls this directly before running onCreate
        // again, which registers the listener anew.
        super.onDestroy();
        ijkVideoView.destroyDrawingCache();
        ijkVideoView.stopPlayback();
        danmakuView.clear();
        danmuStart = false;
        vertical_living_rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * super.onBackPressed finishes the activity. The steps after it hide the comment layer, stop
     * polling, remove the layout listener and report the exit through HttpUtils.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        vertical_live_frameLayout.setVisibility(View.GONE);
        ijkVideoView.destroyDrawingCache();
        danmuStart = false;
        vertical_living_rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        HttpUtils.getOutofRoom(romid, this);
    }

    /**
     * getStringExtra returns null for any missing extra, so these fields can end up null. zan must
     * be numeric text because conpareFabulous parses it.
     */
    private void dealIntent() {
        vurl = getIntent().getStringExtra("vurl");
        romid = getIntent().getStringExtra("romid");
        userid = getIntent().getStringExtra("userid");
        status = getIntent().getStringExtra("status");
        romname = getIntent().getStringExtra("romname");
        zan = getIntent().getStringExtra("zan");
        onLine = getIntent().getStringExtra("online");
        // With no romid extra, Java string concatenation appends the text "null" to the prefix.
        path = "rtmp://live.videohost.example/live/" + romid;
        Log.d(TAG, "dealIntent: " + path);
    }

    private void loadIjk() {
        // The player is only set up when Single.initIjk() returns true. The listeners refer to
        // image_default, which initRela assigns later in onCreate, before any callback can fire.
        if (Single.initIjk()) {
            ijkVideoView = (IjkVideoView) findViewById(R.id.vertical_ijkPlayer);
            // A playback error shows the end-of-live image. Returning true marks the error as
            // handled by this listener.
            ijkVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                    //直播端尚未开启直播
                    image_default.setImageResource(R.mipmap.living_end);
                    image_default.setVisibility(View.VISIBLE);
                    return true;
                }
            });
            // Setting the URI opens the stream, and the prepared listener below starts playback
            // once it is ready.
            ijkVideoView.setVideoURI(Uri.parse(path));
            ijkVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                    Log.d(TAG, "这是竖屏监听: " + i);
                    switch (i) {
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            Log.d(TAG, "缓冲结束: 1");
                            break;
                        // On the first rendered frame, the aspect ratio from currentShowType is
                        // applied and the placeholder is hidden. The refresh button shows that
                        // placeholder again.
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            Log.d(TAG, "视频渲染: 2");
                            ijkVideoView.setAspectRatio(currentShowType);
                            image_default.setVisibility(View.GONE);
                            break;
                        case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:

                            Log.d(TAG, "音频渲染: 3");
                            break;
                        // Buffering only swaps the placeholder's background; its visibility stays
                        // as it is.
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            image_default.setBackground(Single.getRes(LivingVerticalActivity.this).getDrawable(R.mipmap.vertical_video_default));
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves every info event unmarked as handled, whichever case
                    // ran.
                    return false;
                }
            });
            ijkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    ijkVideoView.start();

                }
            });
            // The buffer percentage is read once here, right after the source is set, and only
            // logged.
            int bufferPercentage = ijkVideoView.getBufferPercentage();
            Log.d(TAG, "loadIjk: " + bufferPercentage);
        }
    }

    private void initRela() {
        vertical_living_rootView = (RelativeLayout) findViewById(R.id.vertical_living_rootView);
        // Registered before the input views below are bound. The first layout pass comes after
        // onCreate returns, by which time they are set.
        vertical_living_rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        vertical_living_danMu_rela = (RelativeLayout) findViewById(R.id.vertical_living_danMu_rela);
        vertical_living_danMu_send_rela = (RelativeLayout) findViewById(R.id.vertical_living_danMu_send_rela);
        vertical_living_danMu_editText = (EditText) findViewById(R.id.vertical_living_danMu_editText);
        image_default = (ImageView) findViewById(R.id.vertical_image_default);
        vertical_live_frameLayout = (FrameLayout) findViewById(R.id.vertical_live_frameLayout);
        periscopeLayout = (CurveLayout) findViewById(R.id.vertical_live_periscopeLayout);

        //悬浮布局,包括返回按钮,还有标题栏
        vertical_living_top_rela = (RelativeLayout) findViewById(R.id.vertical_living_top_rela);
        vertical_live_back = (TextView) findViewById(R.id.vertical_live_back);
        vertical_live_detail_title = (TextView) findViewById(R.id.vertical_live_detail_title);
        vertical_live_back.setTypeface(MyTypeFace.getIconfont(this));
        //悬浮，热度，人数
        vertical_living_num_hot_rela = (RelativeLayout) findViewById(R.id.vertical_living_num_hot_rela);
        vertical_living_person_tv = (TextView) findViewById(R.id.vertical_living_person_tv);
        vertical_living_person_ic = (TextView) findViewById(R.id.vertical_living_person_ic);
        vertical_living_hot_tv = (TextView) findViewById(R.id.vertical_living_hot_tv);
        vertical_living_hot_ic = (TextView) findViewById(R.id.vertical_living_hot_ic);
        vertical_living_person_ic.setTypeface(MyTypeFace.getIconfont(this));
        vertical_living_hot_ic.setTypeface(MyTypeFace.getIconfont(this));

        //底部按钮
        vertical_living_bottom_rela = (RelativeLayout) findViewById(R.id.vertical_living_bottom_rela);
        vertical_live_refresh = (TextView) findViewById(R.id.vertical_live_refresh);
        vertical_live_switch_danmu = (TextView) findViewById(R.id.vertical_live_switch_danmu);
        vertical_ready_send_bt = (TextView) findViewById(R.id.vertical_ready_send_bt);
        vertical_live_love = (TextView) findViewById(R.id.vertical_live_love);

        vertical_live_refresh.setTypeface(MyTypeFace.getIconfont(this));
        vertical_live_switch_danmu.setTypeface(MyTypeFace.getIconfont(this));
        vertical_live_love.setTypeface(MyTypeFace.getIconfont(this));

        // All three overlays start hidden, in line with isVisable being false. Tapping the include
        // view toggles them.
        vertical_living_top_rela.setVisibility(View.GONE);
        vertical_living_bottom_rela.setVisibility(View.GONE);
        vertical_living_num_hot_rela.setVisibility(View.GONE);
    }

    /**
     * Shows the intent values at once. Later polls overwrite the hot and person texts when they
     * return non-empty counts.
     */
    private void setData() {
        vertical_live_detail_title.setText(romname);
        vertical_living_hot_tv.setText(zan);
        vertical_living_person_tv.setText(onLine);
    }

    /**
     * Dispatches taps by view id. Ids not listed here are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vertical_living_include:
                // The three overlays toggle together. Hiding them switches HiddenTopBar.full on,
                // and showing them switches it off.
                if (isVisable) {
                    isVisable = false;
                    vertical_living_top_rela.setVisibility(View.GONE);
                    vertical_living_bottom_rela.setVisibility(View.GONE);
                    vertical_living_num_hot_rela.setVisibility(View.GONE);
                    HiddenTopBar.full(this, true);
                } else {
                    isVisable = true;
                    vertical_living_top_rela.setVisibility(View.VISIBLE);
                    vertical_living_bottom_rela.setVisibility(View.VISIBLE);
                    vertical_living_num_hot_rela.setVisibility(View.VISIBLE);
                    HiddenTopBar.full(this, false);
                }
                break;
            case R.id.vertical_live_back_rela:
                onBackPressed();
                break;
            case R.id.vertical_live_back:
                onBackPressed();
                break;
            // The toast and placeholder give feedback while refresh restarts everything. The
            // placeholder disappears again when a frame renders.
            case R.id.vertical_live_refresh://刷新
                refresh();
                Toast.makeText(this, "刷新中,请稍等！", Toast.LENGTH_SHORT).show();
                image_default.setVisibility(View.VISIBLE);
                break;
            case R.id.vertical_live_switch_danmu://开关弹幕
                // Switching off hides the comment layer and clears danmuStart, which ends the
                // running poll thread. Switching on shows the layer and starts a new thread in a
                // new round.
                if (danmuState) {//弹幕开着
                    vertical_live_frameLayout.setVisibility(View.GONE);
                    danmuState = false;
                    String close = getResources().getString(R.string.live_close_danmu);
                    vertical_live_switch_danmu.setText(close);
                    vertical_live_switch_danmu.setTextColor(getResources().getColor(R.color.top_color));
                    danmuStart = false;
                } else {//弹幕关着
                    vertical_live_frameLayout.setVisibility(View.VISIBLE);
                    danmuState = true;
                    String open = getResources().getString(R.string.live_open_danmu);
                    vertical_live_switch_danmu.setText(open);
                    vertical_live_switch_danmu.setTextColor(getResources().getColor(R.color.theme));
                    danmuStart = true;
                    startDanmuThread();
                }
                break;
            case R.id.vertical_ready_send_bt://发送弹幕
                // This only toggles the soft keyboard. Once the keyboard is shown, onGlobalLayout
                // reveals the input box above it.
                openIm();
                break;
            case R.id.vertical_live_love://发送点赞
                // The heart is animated locally before the server replies. postFabulous then
                // updates the hot count from the reply.
                periscopeLayout.addHeart();
                postFabulous();
                break;
            case R.id.vertical_living_danMu_send_rela:
                checkDanMuToSend();
                break;
            case R.id.vertical_living_danMu_send_tv:
                checkDanMuToSend();
                break;
        }
    }

    /**
     * Empty or null input only shows a toast, and no request is sent.
     */
    public void checkDanMuToSend() {
        String input = vertical_living_danMu_editText.getText().toString();
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(this, "请输入弹幕！", Toast.LENGTH_SHORT).show();
        } else {
            postDanMu(input);
        }
    }

    private void postDanMu(String input) {
        // Clearing first lets the one reused request carry only this comment's room, user and
        // text.
        postDanMu.clearParams();
        postDanMu.addBodyParameter("romid", romid);
        postDanMu.addBodyParameter("userid", userid);
        postDanMu.addBodyParameter("text", input);
        x.http().request(HttpMethod.POST, postDanMu, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                String success = ParseSuccess.parseSuccess(result);
                // In both branches the input is cleared and the keyboard toggled. If it was open,
                // it closes, and the layout listener then hides the input box. A failed reply also
                // shows a toast.
                if (success.equals("success")) {
                    vertical_living_danMu_editText.setText("");
                    openIm();
                } else {
                    Toast.makeText(LivingVerticalActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    vertical_living_danMu_editText.setText("");
                    openIm();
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

    private void openIm() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so this one method both opens the input and
        // closes it after a send.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void startDanmuThread() {
        // The flag is set before the thread starts, so the loop runs even after a switch-off. The
        // thread sends one message 200 every 2000 ms, and an interrupt is only logged before the
        // loop continues. A thread started earlier ends once a newer one has started.
        danmuStart = true;
        final int round = ++danmuRound;
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The loop condition is checked after each sleep and send, so a stopped thread may
                // still post one last tick, which the handler drops while danmuStart is false.
                while (danmuStart && round == danmuRound) {
                    try {
                        sleep(2000);
                        handler.sendEmptyMessage(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Each poll sends the room, the user and the textid cursor. The reply is then handled by its
     * length.
     */
    private void startGetDanmu() {
        getDanMuParams.clearParams();
        getDanMuParams.addBodyParameter("romid", romid);
        getDanMuParams.addBodyParameter("userid", userid);
        getDanMuParams.addBodyParameter("textid", textid + "");
        Log.d(TAG, "get弹幕上传的参数 " + romid + "$$$$" + userid + "$$$$" + textid);
        x.http().request(HttpMethod.POST, getDanMuParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "数据: " + result);
                Log.d(TAG, "数据: " + result.length());
                // Replies shorter than 80 characters are parsed as carrying no comment list;
                // longer ones are parsed with their list. Both branches update the counters, the
                // like baseline and the cursor.
                if (result.length() < 80) {
                    DanmuBean noDanmu = ParseDanmu.parseNoDanmu(result);
                    String zan = noDanmu.getZan();
                    String textnum = noDanmu.getTextnum();
                    String online = noDanmu.getOnline();//在线人数

                    // A null or empty count leaves the text on screen unchanged.
                    if (zan != null && zan.length() > 0) {
                        vertical_living_hot_tv.setText(zan);
                    }
                    if (online != null && online.length() > 0) {
                        vertical_living_person_tv.setText(online);
                    }
                    conpareFabulous(zan);
                    // The server's textnum becomes the next cursor. Integer.parseInt throws on
                    // null or non-numeric text, and the cursor is then not updated.
                    textid = Integer.parseInt(textnum);
                } else {
                    DanmuBean haveDanmu = ParseDanmu.parseHaveDanmu(result);
                    String zan = haveDanmu.getZan();
                    String textnum = haveDanmu.getTextnum();
                    String online = haveDanmu.getOnline();//在线人数
                    List<String> list = haveDanmu.getList();
                    // In this branch the cursor is set before any view is updated, so a later
                    // exception in the callback still leaves the new cursor in place.
                    textid = Integer.parseInt(textnum);
                    if (zan != null && zan.length() > 0) {
                        vertical_living_hot_tv.setText(zan);
                    }
                    if (online != null && online.length() > 0) {
                        vertical_living_person_tv.setText(online);
                    }
                    // Comments are floated only for a non-empty list.
                    if (list != null && list.size() > 0) {
                        flyDanmu(list);
                    }
                    conpareFabulous(zan);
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

    /**
     * Floats one heart per new like, at most 20. With zan "100", a current value of "105" floats 5
     * hearts and stores "105". "150" floats 20 and stores "150". "90" floats none and keeps the
     * baseline at 100.
     */
    private void conpareFabulous(String currentZan) {
        int current = Integer.parseInt(currentZan);
        int before = Integer.parseInt(zan);
        if (current > before) {
            if (current - before > 20) {
                for (int i = 0; i < 20; i++) {//增加大量赞
                    periscopeLayout.addHeart();
                }
            } else {
                for (int i = 0; i < current - before; i++) {
                    periscopeLayout.addHeart();
                }
            }
            // The baseline moves only when the count rises, so a drop leaves the higher value in
            // place for the next comparison.
            zan = currentZan;
        }
    }

    private void flyDanmu(List<String> list) {
        List<IDanmakuItem> danmuList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Each string becomes an item sized to the view's current width, with the fixed
            // styling arguments given here.
            DanmakuItem danmakuItem = new DanmakuItem(this, new SpannableString(list.get(i)), danmakuView.getWidth(), 5, R.color.top_color, 20, 2.0F);
            danmuList.add(danmakuItem);
        }
        // All items from one reply are added as a single batch.
        danmakuView.addItem(danmuList, true);
    }

    private void postFabulous() {
        postZamParams.clearParams();
        postZamParams.addBodyParameter("romid", romid);
        x.http().request(HttpMethod.POST, postZamParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A null parse leaves the hot text unchanged. The field zan is not touched here,
                // because only conpareFabulous moves that baseline.
                String zan = ParseZan.parseZan(result);
                if (zan != null) {
                    vertical_living_hot_tv.setText(zan);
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

    /**
     * Reruns the lifecycle methods on this same instance. It stops polling, pauses, destroys the
     * player and listener, then runs onCreate, which reads the intent extras again and starts a
     * new poll round, and finally onResume.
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

    @Override
    public void onGlobalLayout() {
        //1.获取根布局显示区域的大小
        Rect r = new Rect();
        // Fills r with the part of the window not covered by the keyboard or system bars.
        vertical_living_rootView.getWindowVisibleDisplayFrame(r);
        //通过屏幕对象获取屏幕高度
        int screenHeight = vertical_living_rootView.getRootView().getHeight();
        //算出差集即为键盘高度
        heightDifference = screenHeight - (r.bottom - r.top);
        // Example: a 1920 px root view with a visible frame from 0 to 1100 gives a difference of
        // 820.
        Log.e("boolean", "" + heightDifference);

        // A gap above one third of the screen counts as a keyboard. With 1920 px the threshold is
        // 640, so 820 shows the input and raises it by 820 - 60 = 760, while smaller gaps such as
        // system bars close it.
        boolean visible = heightDifference > screenHeight / 3;
        if (visible) {
            //显示弹幕输入框
            vertical_living_danMu_rela.setVisibility(View.VISIBLE);

            //顶起输入框，减去状态栏的高度
            AnimList.startAnim(heightDifference - (stateHeight), vertical_living_danMu_rela, vertical_living_danMu_editText);
        } else {
            //当键盘高度不超过屏幕三分之一时,就隐藏
            AnimList.closeAnim(0, vertical_living_danMu_rela);
        }
    }

    /**
     * Set again on every layout pass, so it always holds the latest measurement.
     */
    private int heightDifference = 0;     //屏幕高度与可见区域高度之差
    /**
     * A fixed 60, not measured from the device, subtracted from the gap before it is passed to
     * AnimList.startAnim.
     */
    private int stateHeight = 60;     //状态栏高度
}
