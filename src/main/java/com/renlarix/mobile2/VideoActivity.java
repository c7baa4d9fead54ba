/*
 * Plays one video whose id, address, name, duration and details arrive as intent extras, with an
 * introduction page and a comment page in a tabbed pager below the player. onCreate reads the
 * extras, builds the request parameters, wires the views, fragments and tab indicator, keeps the
 * screen bright, then either starts the player or, on three mobile network types, waits for the
 * user to confirm. While the player buffers, pool threads sample received bytes every second and
 * post them to mHandler, which turns the running total into a percentage of a target derived from
 * the duration. Taps toggle a full-screen mode announced by a "state.state" broadcast, an
 * "up.down" broadcast forces the normal mode back, and like requests update a count cached per
 * video in shared preferences.
 */
package com.renlarix.mobile2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dou361.ijkplayer.listener.OnShowThumbnailListener;
import com.dou361.ijkplayer.widget.PlayerView;
import com.renlarix.mobile2.adapter.MainPagerAdapter;
import com.renlarix.mobile2.app.MyApplication;
import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.fragment.video.video_detail.FragComment;
import com.renlarix.mobile2.fragment.video.video_detail.FragIntroduce;
import com.renlarix.mobile2.parse.ParseError;
import com.renlarix.mobile2.parse.ParseVideoZan;
import com.renlarix.mobile2.single.MyThreadPool;
import com.renlarix.mobile2.single.MyTypeFace;
import com.renlarix.mobile2.utils.HuaWeiPhone;
import com.renlarix.mobile2.utils.PhoneVersion;
import com.renlarix.mobile2.utils.PostZanAnim;
import com.renlarix.mobile2.utils.SecretKey;
import com.renlarix.mobile2.view.MediaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as the single click listener for its own views, so onClick dispatches on view id; the
 * player is created lazily, so several paths check it for null first.
 */
public class VideoActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private String vid = "";
    private String vname = "";
    private String vurl = "";
    private String vsynopsis = "";
    private String vtime = "";
    private String vauthor = "";
    private String vaddtime = "";
    private String zan = "";
    /**
     * Minutes read from the duration text by setBufferSpace; the eight-character branch adds into
     * it, so it starts at 0.
     */
    private int subTime = 0;
    /**
     * True while the full-screen mode of showAndGone is active.
     */
    private boolean gone = false;
    /**
     * True until the first buffering ends; it keeps the index 100 sampling loop running and
     * selects fBufferSpace as the percentage target.
     */
    private boolean firstBuffer=true;
    /**
     * Gate that lets BUFFERING_START launch only one index 300 sampling loop per buffering
     * episode; BUFFERING_END reopens it.
     */
    private boolean isLoading=true;
    private boolean tag = true;//默认刚进来显示加载
    /**
     * Set at BUFFERING_END so that late speed samples cannot push the shown percentage to 100.
     */
    private boolean bufferOk=false;
    /**
     * Running total, in KB, of the speed samples received since the current buffering began;
     * BUFFERING_END resets it to 0.
     */
    private int currentSpace=0;
    /**
     * Target in KB for the first buffering, replaced by setBufferSpace when the duration text has
     * a handled length.
     */
    private int fBufferSpace=3*1024;//第一次缓冲
    /**
     * Target for later buffering: 300*1.8 = 540.0, truncated to 540 KB.
     */
    private int cBufferSpace=(int)(300*1.8);//后来的缓冲
    private int percent=0;
    private String TAG = "TAG";
    private PlayerView player;
    private View video_rootView;
    private TextView video_ac_netHint,video_ac_netWork_play;
    private RelativeLayout video_ac_top_all_rela, video_ac_state_rela,
            video_ac_top_rela;
    private RelativeLayout recoding_control_rela, recoding_seekbar_rela;
    private RelativeLayout recoding_seekbar_bottom_rela;
    private RelativeLayout recoding_zan_rela;
    private UpDownReceiver receiver;
    private Intent boardIntent;
    private ProgressBar video_bar;
    private TextView speedText,video_ac_share_tv;
    TextView video_ac_top_back_tv,video_ac_top_title;
    private MagicIndicator magicIndicator;
    private List<SimplePagerTitleView> list;
    private TextView video_ac_zan_tv, video_ac_share_ic, video_ac_zan_ic;
    private ViewPager video_ac_pager;
    private List<Fragment> list_frag;
    private RequestParams zanParams;
    private RequestParams detailParams;
    private String secret_key;
    private ExecutorService cachedThreadPool;
    private List<String> list_video_face;
    private String[] tags = {"简介", "评论"};
    private List<String> list_tag = Arrays.asList(tags);
    /**
     * Index of the tab whose title is currently enlarged; both the pager listener and the title
     * clicks update it.
     */
    private int currentTag = 0;
    /**
     * Next of the ten "+1" views to animate; postZan wraps it from 9 back to 0.
     */
    private int index = 0;
    /**
     * Network type from PhoneVersion as a string, compared by doNetWork against "4", "5" and "6".
     */
    private String netSatte="";//网络类型

    /**
     * Runs on the main thread and is the only place the percentage views change, since the
     * sampling loops run on pool threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each message carries one speed sample in KB/s, which is added as if one second
                // of data arrived.
                case 100:
                    String speed = (String) msg.obj;
                    int i = Integer.parseInt(speed);
                    currentSpace = currentSpace + i;
                    if (firstBuffer) {
                        // Multiplying by 10000 before dividing keeps integer precision: with
                        // currentSpace 1536 and fBufferSpace 3072, 15360000/3072 = 5000, then /100
                        // gives 50%.
                        percent = (currentSpace * 10000 / (fBufferSpace))/100;
                    } else {
                        percent = (currentSpace * 10000 / (cBufferSpace))/100;
                    }
                    // Never shows 100%; once the target is reached or buffering has ended the text
                    // stays at 99% until hidden.
                    if (percent >= 100 || bufferOk) {
                        percent=99;
                    }
                    speedText.setText(percent+"%");
                    break;
                // Sent by the index 200 task after its 300 ms delay.
                case 200:
                    speedText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    private boolean isStop=false;
    /**
     * Changed only to 1 on render start and between 1 and 2 by the image_tag click; while it is 3
     * that click does nothing.
     */
    private int playing=3;//1播放中，2暂停中，3停止中


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: setVid and the zan lookup need vid from handleIntent,
        // justForNothing needs detailParams from dealParams, which needs secret_key, and
        // initFragment, initMagicIndicator and doNetWork need the views found by initView.
        mContext=this;
        if (Build.VERSION.SDK_INT >= 19) {//19
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_video);
        if (MyApplication.checkActivity(this)) {
            MyApplication.setActivity(this);
        }
        secret_key = SecretKey.getSecretKey(this);
        cachedThreadPool = MyThreadPool.getInstance();
        getNetWork();
        handleIntent();
        dealParams();
        justForNothing();

        initView();
        initFragment();
        initMagicIndicator();
        alwaysLight();
        doNetWork();
    }

    private void getNetWork() {
        // Appending "" turns the returned type into a string for the equality checks in doNetWork.
        netSatte=PhoneVersion.getCurrentNetworkType(this)+"";
    }


    private void doNetWork() {
        // On these three types the player is not created; the hint and the continue button are
        // shown instead, and tapping that button runs the same steps as the else branch.
        if(netSatte.equals("4")||netSatte.equals("5")||netSatte.equals("6")){
            video_ac_netHint.setVisibility(View.VISIBLE);
            video_ac_netWork_play.setVisibility(View.VISIBLE);
            video_ac_netHint.setText("当前是移动网络，是否继续观看视频!");
            video_ac_top_rela.setVisibility(View.GONE);
        }else {
            video_ac_netHint.setVisibility(View.GONE);
            video_ac_netWork_play.setVisibility(View.GONE);
            // The control area only takes taps once playback is allowed, which is why this
            // listener is set here and not in initView.
            recoding_control_rela.setClickable(true);
            recoding_control_rela.setOnClickListener(this);
            initPlayer();
        }
    }


    private void justForNothing() {
        // Posts the video id to the detail address; every callback is empty, so the response is
        // not used.
        detailParams.addBodyParameter("vid",vid);
        x.http().request(HttpMethod.POST, detailParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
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

    private void dealParams() {
        // Both addresses end with the secret key read in onCreate, so this must run after it.
        zanParams = new RequestParams(WebBean.PREFIX + "column_video/videoaction.php?a=zan" + WebBean.LINK_TAG + secret_key);
        detailParams = new RequestParams(WebBean.PREFIX + WebBean.DEMAND_DETAIL + WebBean.LINK_TAG + secret_key);
    }

    private void initFragment() {
        list_frag = new ArrayList<>();
        FragIntroduce fragIntroduce = new FragIntroduce();
        FragComment fragComment = new FragComment();
        list_frag.add(fragIntroduce);
        list_frag.add(fragComment);
        video_ac_pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), list_frag));
        video_ac_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swaps the enlarged title between the old and new tab; list holds the title views
                // in the order getTitleView built them.
                if (currentTag!=position) {
                    list.get(position).setTextSize(18);
                    list.get(currentTag).setTextSize(15);
                    currentTag=position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Passes name, author, add time and synopsis in the order handleIntent added them.
        fragIntroduce.getVideoDetail(list_video_face);
    }

    private void initMagicIndicator() {
        list = new ArrayList<>();
        magicIndicator.setBackgroundColor(Color.parseColor("#ffffff"));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the two titles across the indicator width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setRightPadding(15);
        commonNavigator.setLeftPadding(25);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Backed by the fixed two-entry tags array, so the count is 2.
                return list_tag == null ? 0 : list_tag.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {

                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(list_tag.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#777777"));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.theme));
                // Each built title is recorded so the pager listener can resize titles by
                // position.
                list.add(simplePagerTitleView);
                simplePagerTitleView.setTag(index);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moving the pager also fires onPageSelected, so its own check on
                        // currentTag finds the sizes already swapped and does nothing.
                        video_ac_pager.setCurrentItem(index);
                        Log.d(TAG, "onClick: " + index);
                        if (currentTag!=index) {
                            list.get(index).setTextSize(18);
                            list.get(currentTag).setTextSize(15);
                            currentTag=index;
                        }}
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(getResources().getColor(R.color.theme));
                indicator.setXOffset(15);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, video_ac_pager);
    }

    private void initView() {
        video_rootView = findViewById(R.id.video_rootView);
        video_ac_netHint = (TextView) findViewById(R.id.video_ac_netHint);
        video_ac_netWork_play = (TextView) findViewById(R.id.video_ac_netWork_play);
        // The continue button is the only way to start playback on mobile networks.
        video_ac_netWork_play.setOnClickListener(this);
        video_ac_netWork_play.setTypeface(MyTypeFace.getIconfont(this));
        video_ac_top_all_rela = (RelativeLayout) findViewById(R.id.video_ac_top_all_rela);
        video_ac_state_rela = (RelativeLayout) findViewById(R.id.video_ac_state_rela);
        video_ac_top_rela = (RelativeLayout) findViewById(R.id.video_ac_top_rela);
        video_ac_top_back_tv = (TextView) findViewById(R.id.video_ac_top_back_tv);//返回键点击事件tag
        video_ac_top_title = (TextView) findViewById(R.id.video_ac_top_title);
        recoding_control_rela = (RelativeLayout) findViewById(R.id.recoding_control_rela);//总控制控件父view
        recoding_seekbar_rela = (RelativeLayout) findViewById(R.id.recoding_seekbar_rela);//显示的进度条
        recoding_seekbar_rela.setOnClickListener(this);
        recoding_seekbar_bottom_rela = (RelativeLayout) findViewById(R.id.recoding_seekbar_bottom_rela);//隐藏进度条点击事件实际是点击上面的进度条
        recoding_seekbar_bottom_rela.setOnClickListener(this);
        magicIndicator = (MagicIndicator) findViewById(R.id.video_ac_indicator);
        recoding_zan_rela = (RelativeLayout) findViewById(R.id.recoding_zan_rela);
        video_ac_zan_ic = (TextView) findViewById(R.id.video_ac_zan_ic);
        video_ac_zan_tv = (TextView) findViewById(R.id.video_ac_zan_tv);
        video_ac_share_ic = (TextView) findViewById(R.id.video_ac_share_ic);
        video_ac_share_tv = (TextView) findViewById(R.id.video_ac_share_tv);
        video_ac_pager = (ViewPager) findViewById(R.id.video_ac_pager);
        video_ac_top_back_tv.setTypeface(MyTypeFace.getIconfont(this));
        video_ac_zan_ic.setTypeface(MyTypeFace.getIconfont(this));
        video_ac_share_ic.setTypeface(MyTypeFace.getIconfont(this));
        video_ac_top_title.setText(vname);
        // Registered here and unregistered in onDestroy; it handles "up.down" by forcing the shown
        // layout.
        receiver = new UpDownReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("up.down");
        registerReceiver(receiver, filter);


        // Builds ten hidden "+1" views that postZan animates in turn, so rapid likes can overlap
        // up to ten at once.
        for (int i = 0; i < 10; i++) {
            TextView textView = new TextView(this);
            textView.setText("+1");
            textView.setTextColor(getResources().getColor(R.color.theme));
            textView.setTag(i);
            recoding_zan_rela.addView(textView);
            textView.setVisibility(View.GONE);
        }
        // A count saved by saveZan for this video wins over the intent extra "vzan"; an empty
        // saved value means none was saved.
        zan = getSharedPreferences("Recoding_Zan" + vid, Context.MODE_PRIVATE).getString("zan", "");
        if (zan.length() > 0) {
            video_ac_zan_tv.setText(zan);
        } else {
            zan = getIntent().getStringExtra("vzan");
            video_ac_zan_tv.setText(zan);
        }

    }

    private void handleIntent() {
        Intent intent = getIntent();
        //list_video_face保存简介页要用到的数据
        list_video_face=new ArrayList<>();
        vid = intent.getStringExtra("vid");
        // Saves the id under "vid" in the "vid_share" preferences as soon as it is read.
        setVid();
        vurl = intent.getStringExtra("vurl");
        vsynopsis = intent.getStringExtra("vsynopsis");
        vname = intent.getStringExtra("vname");
        vtime=intent.getStringExtra("vtime");
        vauthor=intent.getStringExtra("vauthor");
        vaddtime=intent.getStringExtra("vaddtime");
        list_video_face.add(vname);
        list_video_face.add(vauthor);
        list_video_face.add(vaddtime);
        list_video_face.add(vsynopsis);
        // vtime must be present, since setBufferSpace calls length() on it.
        setBufferSpace(vtime);
        // Built once and reused; showAndGone and showView overwrite its "state" extra before each
        // broadcast.
        boardIntent = new Intent();
        boardIntent.setAction("state.state");
        boardIntent.putExtra("state", 1);
    }

    private void setVid() {
        // Commits synchronously, so the id is written before onCreate continues.
        SharedPreferences share = getSharedPreferences("vid_share",Context.MODE_APPEND);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("vid",vid);
        edit.commit();
    }
    
    /**
     * Derives the first-buffer target fBufferSpace from the duration text: its leading number
     * times 62, with seconds ignored. "12:34" gives 12*62 = 744, "123:45" gives 7626, and
     * "01:20:05" gives 60+20 = 80, so 4960. A five-character time starting "00", or an
     * eight-character one starting "00:00", gives 1024. Any
     * other length keeps the default 3*1024 = 3072. Non-digit characters in the positions taken
     * make parseInt throw. This must run once only, because the eight-character branch adds to
     * subTime.
     */
    private void setBufferSpace(String time) {
        // Only the lengths 5 to 8 are handled; the branches read leading digits as minutes.
        Log.d(TAG, "handleIntent1: "+time.length());
        Log.d(TAG, "setBufferSpace: ");
        if(time.length()==5){
            String substring = time.substring(0, 2);
            String substring2 = substring.substring(0, 1);
            if(substring2.equals("0")){
                String substring1 = substring.substring(1,2);
                subTime = Integer.parseInt(substring1);
            }else {
                subTime = Integer.parseInt(substring);
            }
            fBufferSpace=subTime*62;
            if(substring.equals("00")){
                fBufferSpace=1024;
            }
        }
        else if(time.length()==6){
            String substring = time.substring(0, 3);
            subTime = Integer.parseInt(substring);
            fBufferSpace=subTime*62;
        }else if(time.length()==7){
            String substring = time.substring(0, 4);
            subTime = Integer.parseInt(substring);
            fBufferSpace=subTime*62;
        }else if(time.length()==8){
            String substring = time.substring(0, 2);
            String substring2 = substring.substring(0, 1);
            if(substring2.equals("0")){
                String substring1 = substring.substring(1,2);
                subTime += Integer.parseInt(substring1)*60;
            }else {
                subTime += Integer.parseInt(substring)*60;
            }
            String substring_min = time.substring(3, 5);
            String substring_min2 = substring_min.substring(0, 1);
            if(substring_min2.equals("0")){
                String substring1 = substring_min.substring(1,2);
                subTime += Integer.parseInt(substring1);
            }else {
                subTime += Integer.parseInt(substring_min);
            }
            fBufferSpace=subTime*62;
            if(subTime==0){
                fBufferSpace=1024;
            }
        }
        Log.d(TAG, "setBufferSpace: 时间"+time);
        Log.d(TAG, "setBufferSpace: 第一次缓冲大小"+fBufferSpace);
        Log.d(TAG, "setBufferSpace: 第一次缓冲大小"+subTime);
    }

    private void initPlayer() {
        video_bar = (ProgressBar) findViewById(R.id.video_bar);//进度条ProgressBar
        speedText=(TextView)findViewById(R.id.video_speedText);//显示百分比TextView
        video_bar.setVisibility(View.VISIBLE);
        // The player is built once; a later call from onRestart or the continue button only shows
        // the controls and restarts the source.
        if (player == null) {
            player = new PlayerView(this)
                    .setTitle("影视空间")
                    .setScaleType(0)
                    .hideMenu(true)
                    .hideAllUI()
                    .forbidTouch(false)
                    .setForbidHideControlPanl(true)
                    .showThumbnail(new OnShowThumbnailListener() {
                        @Override
                        public void onShowThumbnail(ImageView ivThumbnail) {
                            Glide.with(mContext)
                                    .load(getResources().getColor(R.color.cl_default))
                                    .placeholder(R.mipmap.all_live_default)
                                    .error(R.mipmap.all_live_default)
                                    .into(ivThumbnail);
                        }
                    });
            player.hideHideTopBar(true);
            player.hideCenterPlayer(true);
            // The player retries a lost connection after 2000 ms.
            player.setAutoReConnect(true,2000);
            // Starts the first-buffer sampling loop before playback begins, so the first
            // percentage covers the start-up load.
            startFirstBuffer();

            player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                    Log.d(TAG, "onInfo: 336"+what);
                    switch (what) {

                        /**
                         第一次开始不算/在缓存中间播放的时候算///到缓冲停止播放其他情况
                         1、显示进度条
                         2、开启计算百分比的线程
                         */
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            Log.d(TAG, "onInfo: 缓冲开始");
                            // During the first buffering the text keeps the percentage already
                            // counted by the index 100 loop.
                            if (!firstBuffer)speedText.setText("0%");
                            video_bar.setVisibility(View.VISIBLE);
                            speedText.setVisibility(View.VISIBLE);
                            bufferOk=false;
                            if (isLoading) {
                                isLoading=false;
                                tag=true;
                                //计算缓冲速度线程
                                threadPool(300);
                            }
                            break;

                        /**
                         第一次开始不算/在缓存中间播放的时候算///到缓冲停止播放其他情况
                         1、隐藏进度条
                         2、关闭计算百分比的线程
                         */
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            Log.d(TAG, "onInfo: 缓冲结束");
                            video_bar.setVisibility(View.GONE);
                            speedText.setVisibility(View.GONE);
                            bufferOk=true;
                            // Stopping both loops and zeroing the counters means the next
                            // buffering starts counting from 0 against cBufferSpace.
                            tag=false;
                            isLoading=true;
                            firstBuffer=false;
                            percent=0;
                            currentSpace=0;
                            break;

                        /**
                         标记播放已停止，点击后重新开始播放
                         */
                        case 336:
                            // Marks playback as stopped so the next tap on the control area
                            // restarts it instead of toggling full screen.
                            isStop = true;
                            break;

                        case 503:
                            Log.d(TAG, "onInfo: ####################"+extra);
                            break;

                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            Log.d(TAG, "onInfo: 视频渲染");
                            video_bar.setVisibility(View.GONE);
                            // Video rendering enables the pause and resume toggle on image_tag.
                            playing=1;
                            break;
                        case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                            Log.d(TAG, "onInfo: 音频渲染");
                            speedText.setVisibility(View.GONE);
                            break;
                    }
                    // Returning false does not claim the event.
                    return false;
                }
            });
        }
        video_ac_top_rela.setVisibility(View.VISIBLE);
        player.hideBottonBar(false);//playview显示控制器
        // Also runs on every call, so a repeat call starts the same source again.
        player.setPlaySource(vurl).startPlay();//设置播放源
    }
    private void startFirstBuffer() {
        threadPool(100);
    }

    //延迟隐藏百分比
    private void hidePercent() {
        // Shows a 300 ms delay followed by message 200 hiding the percentage text.
        threadPool(200);
    }



    /**
     * Dispatches on a code: 100 samples every second while firstBuffer holds, 300 does the same
     * while tag holds but waits before the first sample, and 200 hides the percentage once after
     * 300 ms; any other code does nothing.
     */
    public void threadPool(final int index) {
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (index == 100) {
                    // The loop ends only when firstBuffer is cleared by BUFFERING_END, onDestroy,
                    // onBackPressed or the back button.
                    while (firstBuffer) {
                        try {
                            showNetSpeed();
                            Thread.sleep(1*1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }else if (index==200) {
                    try {
                        Thread.sleep(300);
                        // Sent through mHandler because views can only change on the main thread.
                        mHandler.sendEmptyMessage(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (index==300) {
                    while (tag) {
                        try {
                            Thread.sleep(1*1000);
                            showNetSpeed();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private PowerManager.WakeLock wakeLock;
    private void alwaysLight() {
        // A bright screen lock acquired here, released in onPause and reacquired in onResume.
        wakeLock = ((PowerManager)getSystemService("power")).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveTAG");
        //多次acquire后一次release即可释放
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
    }


    //以下是调用父类方法
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: ");
        // Reruns the network check, so a restart on a mobile network shows the prompt again,
        // otherwise playback restarts.
        doNetWork();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();//对应播放核心处理onPause
        }
        // Audio focus is muted while paused and unmuted in onResume.
        MediaUtils.muteAudioFocus(mContext, true);//静音
        if(wakeLock!=null)wakeLock.release();
        Log.d(TAG, "onPause: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();//对应播放核心处理onResume
        }
        MediaUtils.muteAudioFocus(mContext, false);//取消静音
        if(wakeLock!=null)wakeLock.acquire();
        Log.d(TAG, "onResume: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.onDestroy();//对应播放核心处理onDestroy
        }
        // Clearing these flags lets the pool loops exit at their next check instead of sampling
        // after the activity is gone.
        tag=false;
        firstBuffer=false;
        // Matches the registration in initView.
        unregisterReceiver(receiver);
        Log.d(TAG, "onDestroy: ");
    }


    //以下是屏幕旋转时进行处理
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            player.onConfigurationChanged(newConfig);//播放核心处理屏幕旋转方法
        }
        // Only acts when a virtual navigation bar is reported; orientation 1 shows the system UI,
        // any other value hides the status and navigation bars.
        if (player != null && HuaWeiPhone.getVirtualBarHeigh(this) != 0) {
            if (player.getScreenOrientation() != 1) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                // This call replaces the flags set by the line above with both hide flags
                // together.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                Log.d(TAG, "隐藏虚拟按键栏: !=1");
            }
            if (player.getScreenOrientation() == 1) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                Log.d(TAG, "显示虚拟按键栏: !=1");
            }
        }
    }

    protected void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            // Immersive sticky keeps the bars hidden, and they return only briefly after a swipe.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    @Override
    public void onBackPressed() {
        // When the player consumes the back press the activity stays open and the sampling flags
        // are left as they are.
        if (player != null && player.onBackPressed()) {
            return;
        }
        super.onBackPressed();
        // Released here as well as in onPause, since the lock is not reference counted.
        if(wakeLock!=null)wakeLock.release();
        firstBuffer=false;
    }


    //以下是广播
    public class UpDownReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forces the shown layout whenever an "up.down" broadcast arrives.
            showView();
        }
    }

    /**
     * Toggles between the normal layout and a full-screen view with the top bars and player
     * controls hidden. Every switch broadcasts "state.state" with state 1 for shown or 2 for
     * hidden, and swaps which seekbar layout is visible. Before the player exists (on mobile data,
     * until video_ac_netWork_play is tapped) it does nothing.
     */
    public void showAndGone() {
        // Also guards the later calls on player, which is null until initPlayer runs.
        if (player == null) return;
        if (gone) {
            gone = false;
            // full is called with the new value of gone, so leaving the hidden mode clears the
            // window full-screen flags.
            full(gone);
            video_ac_top_all_rela.setVisibility(View.VISIBLE);
            video_ac_state_rela.setVisibility(View.VISIBLE);
            video_ac_top_rela.setVisibility(View.VISIBLE);
            player.hideBottonBar(false);//playView显示控制器
            boardIntent.putExtra("state", 1);
            sendBroadcast(boardIntent);
            recoding_seekbar_rela.setVisibility(View.GONE);
            recoding_seekbar_bottom_rela.setVisibility(View.VISIBLE);
        } else {
            gone = true;
            full(gone);
            video_ac_top_all_rela.setVisibility(View.GONE);
            video_ac_state_rela.setVisibility(View.GONE);
            video_ac_top_rela.setVisibility(View.GONE);
            player.hideBottonBar(true);//playView隐藏控制器
            boardIntent.putExtra("state", 2);
            sendBroadcast(boardIntent);
            recoding_seekbar_rela.setVisibility(View.VISIBLE);
            recoding_seekbar_bottom_rela.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View view) {
        // The zan icon, zan text, image_tag and back cases need listeners set outside this file's
        // setup, since initView sets none for them.
        switch (view.getId()) {
            case R.id.recoding_control_rela:
                // isStop is set by info code 336; the tap restarts play rather than toggling the
                // layout.
                if(isStop){
                    player.startPlay();
                    isStop=false;
                }else {
                    showAndGone();
                }
                break;
            case R.id.video_ac_netWork_play:
                video_ac_netHint.setVisibility(View.GONE);
                video_ac_netWork_play.setVisibility(View.GONE);
                recoding_control_rela.setClickable(true);
                recoding_control_rela.setOnClickListener(this);
                initPlayer();
                break;
            case R.id.recoding_seekbar_rela:
                showAndGone();
                break;
            case R.id.image_tag:
                // Toggles between playing and paused; while playing is 3, before the first video
                // frame, a tap does nothing.
                if (playing==1) {
                    player.pausePlay();
                    playing=2;
                }else if (playing==2){
                    player.startPlay();
                    playing=1;
                }
                break;
            case R.id.recoding_seekbar_bottom_rela:
                showAndGone();
                break;
            case R.id.video_ac_top_back_rela:
                // The flags are cleared after onBackPressed returns, so they are cleared even when
                // the player consumed the press.
                onBackPressed();
                tag=false;//进来的时候一块初始化的值
                firstBuffer=false;
                break;
            case R.id.video_ac_zan_tv:
                postZan();
                break;
            case R.id.video_ac_zan_ic:
                postZan();
                break;

        }
    }

    private void postZan() {
        // The same zanParams object is reused for every like, with vid added on each call.
        zanParams.addBodyParameter("vid", vid);
        x.http().request(HttpMethod.POST, zanParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                // The result passes through ParseError before the count is parsed out of it.
                ParseError.parseErrorString(result);
                String zan = ParseVideoZan.parseVideoZan(result);
                // Saving the count lets initView show it when this video is opened again.
                saveZan(zan);
                video_ac_zan_tv.setText(zan);
                // Animates the next pooled "+1" view; with ten children index runs 0 to 9 and then
                // wraps to 0.
                PostZanAnim.flyAnim(recoding_zan_rela.getChildAt(index));
                index++;
                if (index > recoding_zan_rela.getChildCount() - 1) {
                    index = 0;
                }
            }

            // Failures and cancellations leave the shown count unchanged.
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

    private void saveZan(String zan) {
        // One preferences file per video, named "Recoding_Zan" plus the id, holding the latest
        // count under "zan".
        SharedPreferences share = getSharedPreferences("Recoding_Zan" + vid, Context.MODE_APPEND);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("zan", zan);
        edit.commit();
    }

    /**
     * Previous sample of received KB and time; both start at 0, so the first sample is measured
     * against those zeros.
     */
    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;
    private void showNetSpeed() {
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // KB difference times 1000 divided by the elapsed milliseconds gives KB/s: 600 KB over
        // 2000 ms gives 600*1000/2000 = 300.
        long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        Message msg = mHandler.obtainMessage();
        msg.what = 100;
        // Sent as a string because mHandler parses it back with Integer.parseInt.
        msg.obj = String.valueOf(speed);//网络速度
        Log.d(TAG, "showNetSpeed: " + speed);
        mHandler.sendMessage(msg);
    }

    private long getTotalRxBytes() {
        // Returns 0 when per-app counting reports UNSUPPORTED; otherwise it returns the
        // device-wide received total divided by 1024, in KB.
        return TrafficStats.getUidRxBytes(this.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
    }

    private void full(boolean enable) {
        // True adds the window full-screen and no-limits flags; false clears the same two.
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


    /**
     * Forces the shown state of showAndGone without touching the seekbar layouts. It is triggered
     * by the "up.down" broadcast. Before the player exists it does nothing, as showAndGone.
     */
    private void showView() {
        if (player == null) return;
        // Unlike showAndGone, this leaves the two seekbar layouts as they are.
        gone = false;
        full(gone);
        video_ac_top_all_rela.setVisibility(View.VISIBLE);
        video_ac_state_rela.setVisibility(View.VISIBLE);
        video_ac_top_rela.setVisibility(View.VISIBLE);
        player.hideBottonBar(false);//播放核心处理方法
        // Broadcasts state 1 even if the layout was already shown.
        boardIntent.putExtra("state", 1);
        sendBroadcast(boardIntent);
    }
}
