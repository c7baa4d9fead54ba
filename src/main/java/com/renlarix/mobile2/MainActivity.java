/*
 * Drives a three-tab screen and a background startup chain that keeps the app's server key,
 * statistics and updates current. Background requests run on cachedThreadPool and post their
 * results as Messages to handler, and each handler case starts the next step: key, then device
 * statistics and server version, then release notes and an update popup, then the download URL,
 * download and install. Every request after the first appends myKey to its URL, so the key step
 * must finish first. The field current holds the visible tab index, which changeFrag, the click
 * handlers and MyReceiver all read. Fragments ask for the share popup through showSharePlatform.
 */
package com.renlarix.mobile2;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarix.mobile2.app.MyApplication;
import com.renlarix.mobile2.bean.ConstantBean;
import com.renlarix.mobile2.bean.LiveBean;
import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.face.UmShareBack;
import com.renlarix.mobile2.fragment.Information;
import com.renlarix.mobile2.fragment.Person_user;
import com.renlarix.mobile2.fragment.VideoAndAudio;
import com.renlarix.mobile2.parse.ParseKey;
import com.renlarix.mobile2.single.MyInflater;
import com.renlarix.mobile2.single.MyTypeFace;
import com.renlarix.mobile2.task.MyUpdateTask;
import com.renlarix.mobile2.utils.HiddenTopBar;
import com.renlarix.mobile2.utils.HttpUtils;
import com.renlarix.mobile2.utils.HuaWeiPhone;
import com.renlarix.mobile2.utils.NetWork;
import com.renlarix.mobile2.utils.PhoneVersion;
import com.renlarix.mobile2.utils.SecretKey;
import com.renlarix.mobile2.utils.StatusBarUtil;
import com.renlarix.mobile2.utils.Version;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as click listener for every tab and popup view, as MyUpdateTask.Complete to learn when a
 * download ends, and as UmShareBack so fragments can open the share popup.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, MyUpdateTask.Complete, UmShareBack {

    /**
     * Empty until the GET_KEY_FROM_WEB message arrives, and then appended after WebBean.LINK_TAG
     * to the statistics, version, release-note and download URLs.
     */
    private String myKey = "";
    /**
     * Static, so one value is shared by every instance of the activity; reStartUp() sets it to
     * true.
     */
    private static boolean reStartUp = false;
    private LayoutInflater inflater;
    private PopupWindow window;
    private PopupWindow umShareWindow;
    private RelativeLayout rela_tag1;
    private RelativeLayout rela_tag2;
    private RelativeLayout rela_tag3;
    private RelativeLayout share_cancel_rela;
    private RelativeLayout share_black_bg;
    private TextView tab_newest;
    private TextView tab_live;
    private TextView tab_user;
    private TextView tab_newest_text;
    private TextView tab_live_text;
    private TextView tab_user_text;
    private TextView newestIntroduce;
    private TextView share_cancel;
    private TextView ssdk_oks_classic_qq_tv;
    private TextView ssdk_oks_classic_qzone_tv;
    private TextView ssdk_oks_classic_wechat_tv;
    private TextView ssdk_oks_classic_wechatmoments_tv;
    private Button update;
    private Button cancel;
    /**
     * Index (0 to 2) of the visible tab. It starts at 0 to match initFragment, which shows
     * list_fm.get(0) first.
     */
    private int current = 0;
    /**
     * list_rela, list_tv, list_tv_text and list_fm are parallel lists: position i in each belongs
     * to tab i, and each view's tag is i.
     */
    private List<RelativeLayout> list_rela;
    private List<TextView> list_tv;
    private List<TextView> list_tv_text;
    private List<Fragment> list_fm;
    private Information information;
    private VideoAndAudio videoAndAudio;
    private Person_user person_user;
    /**
     * Holds the server's "androidverno" text and is compared as a float in compareVersion.
     */
    private String web_version = "";
    private String web_introduce = "";
    private FragmentTransaction btc;
    private View main;
    private ImageView ssdk_oks_classic_qq;
    private ImageView ssdk_oks_classic_qzone;
    private ImageView ssdk_oks_classic_wechat;
    private ImageView ssdk_oks_classic_wechatmoments;
    private ShareAction umSahre;
    private View popShare;
    /**
     * The list handed over by showSharePlatform; share_tag picks the entry that the share methods
     * publish.
     */
    private List<LiveBean> share_list;
    private int share_tag;
    private SharedPreferences shareLocal;
    private Context context;
    private MyReceiver myReceiver;
    /**
     * Double-back-to-exit flag: 0 means the next back press only warns, 1 means it exits. A
     * background thread resets it to 0 after 2000 ms.
     */
    private int back = 0;
    /**
     * Kept in a field so onRequestPermissionsResult can start the same download once storage
     * permission is granted.
     */
    private String androidurl = "";
    private Intent openApkIntent;
    private float local_version;
    private ExecutorService cachedThreadPool;
    /**
     * Created on the main thread, so handleMessage runs there and may touch views. Worker threads
     * in threadPool only send Messages, and each case here starts the next network step.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // myKey is stored before getUserInfo and getVersionFromWeb run because both build
                // URLs that end with it.
                case ConstantBean.GET_KEY_FROM_WEB:
                    myKey = (String) msg.obj;
                    saveSecretKey();
                    getUserInfo();
                    getVersionFromWeb();
                    Log.d(TAG, "重启进来了吗 ");
                    break;
                case ConstantBean.GET_VERSION_FROM_WEB:
                    String message = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        JSONObject content = jsonObject.getJSONObject("content");
                        // A response without content.androidverno reaches the catch, whose break
                        // skips the version comparison, so no update is offered.
                        web_version = content.getString("androidverno");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                    local_version = Version.getLocalVersion(MainActivity.this);
                    Log.d(TAG, "本地版本: " + local_version);
                    Log.d(TAG, "网上版本: " + web_version);
                    compareVersion();
                    break;
                // Release notes arrive only when compareVersion found a newer server version, so
                // reaching this case means an update popup should be shown.
                case ConstantBean.GET_VERSION_INTRODUCE_FROM_WEB:
                    web_introduce = (String) msg.obj;
                    showDialog();
                    break;
                // Reached after the user taps update; the URL is kept in androidurl before the
                // download starts so a permission retry can reuse it.
                case ConstantBean.GET_VERSION_DOWNLOAD_FROM_WEB:
                    androidurl = (String) msg.obj;
                    downLoad(androidurl);
                    break;
            }
        }
    };

    /**
     * Phone number read from the "userphone" preference; an empty value makes clickThree open
     * login instead of the user tab.
     */
    private String localNumber = "";
    private String TAG = "TAG";
    private Intent startIntent;
    View main_rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiddenTopBar.ImmerseBar(this);
        setContentView(R.layout.activity_main);
        // Registers this activity with MyApplication only when checkActivity returns true;
        // onDestroy calls MyApplication.removeActivity.
        if (MyApplication.checkActivity(MainActivity.this)) {
            MyApplication.setActivity(MainActivity.this);
        }
        doHuaWei();
        StatusBarUtil.StatusBarLightMode(this);

        // The same "phoneNumber_info" preferences hold "userid" for statistics and "userphone" for
        // the login check.
        shareLocal = getSharedPreferences("phoneNumber_info", Context.MODE_PRIVATE);
        context = this;
        inflater = LayoutInflater.from(this);

        // The pool must exist before getNetState, because getNetState may call threadPool straight
        // away.
        if (cachedThreadPool == null) {
            cachedThreadPool = Executors.newCachedThreadPool();
        }

        // Work started here posts to handler, and those messages are handled only after onCreate
        // returns. By then initView, initFragment and initShare have set main and the share fields
        // that the handler cases use.
        getNetState();//检测当前网络 有网络则获取密钥

        initView();
        initFragment();
        initShare();
    }


    /**
     * Overridden without calling super, so no view or fragment state is written to the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Also skips super, so nothing is restored when the activity is recreated.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: main");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: main");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: main");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: main");
    }

    /**
     * When HuaWeiPhone.getVirtualBarHeigh returns a nonzero height, saves it as text under
     * "bottom_height" in the "doHuaWei" preferences and gives the root view an equal bottom
     * margin. A height of 144 stores "144" and sets a 144-pixel bottom margin. A height of 0
     * changes nothing.
     */
    private void doHuaWei() {
        main_rootView = findViewById(R.id.main_rootView);
        int height = HuaWeiPhone.getVirtualBarHeigh(this);
        if (height != 0) {
            SharedPreferences shared = this.getSharedPreferences("doHuaWei", Context.MODE_APPEND);
            SharedPreferences.Editor edit = shared.edit();
            edit.putString("bottom_height", height + "");
            edit.commit();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, height);
            main_rootView.setLayoutParams(params);
        }
    }

    /**
     * Builds the share popup once. main is a new inflation of activity_main that serves as the
     * anchor for both popups. Every clickable view gets tag 6 because onClick casts each view's
     * tag to int before switching on its id, and 6 is not one of the tab indexes 0 to 2.
     */
    private void initShare() {
        share_list = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        main = this.inflater.inflate(R.layout.activity_main, null);
        umSahre = new ShareAction(MainActivity.this);
        popShare = inflater.inflate(R.layout.um_share_pop, null);
        umShareWindow = new PopupWindow(popShare, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        umShareWindow.setAnimationStyle(R.style.AnimationStyle2);
        share_black_bg = (RelativeLayout) findViewById(R.id.share_black_bg);
        share_black_bg.setTag(6);
        ssdk_oks_classic_qq = (ImageView) popShare.findViewById(R.id.ssdk_oks_classic_qq);
        ssdk_oks_classic_qq.setTag(6);
        ssdk_oks_classic_qzone = (ImageView) popShare.findViewById(R.id.ssdk_oks_classic_qzone);
        ssdk_oks_classic_qzone.setTag(6);
        ssdk_oks_classic_wechat = (ImageView) popShare.findViewById(R.id.ssdk_oks_classic_wechat);
        ssdk_oks_classic_wechat.setTag(6);
        ssdk_oks_classic_wechatmoments = (ImageView) popShare.findViewById(R.id.ssdk_oks_classic_wechatmoments);
        ssdk_oks_classic_wechatmoments.setTag(6);
        share_cancel_rela = (RelativeLayout) popShare.findViewById(R.id.share_cancel_rela);
        share_cancel_rela.setTag(6);
        share_cancel = (TextView) popShare.findViewById(R.id.share_cancel);
        share_cancel.setTag(6);
        ssdk_oks_classic_qq_tv = (TextView) popShare.findViewById(R.id.ssdk_oks_classic_qq_tv);
        ssdk_oks_classic_qq_tv.setTag(6);
        ssdk_oks_classic_qzone_tv = (TextView) popShare.findViewById(R.id.ssdk_oks_classic_qzone_tv);
        ssdk_oks_classic_qzone_tv.setTag(6);
        ssdk_oks_classic_wechat_tv = (TextView) popShare.findViewById(R.id.ssdk_oks_classic_wechat_tv);
        ssdk_oks_classic_wechat_tv.setTag(6);
        ssdk_oks_classic_wechatmoments_tv = (TextView) popShare.findViewById(R.id.ssdk_oks_classic_wechatmoments_tv);
        ssdk_oks_classic_wechatmoments_tv.setTag(6);

        ssdk_oks_classic_qq_tv.setOnClickListener(this);
        ssdk_oks_classic_qzone_tv.setOnClickListener(this);
        ssdk_oks_classic_wechat_tv.setOnClickListener(this);
        ssdk_oks_classic_wechatmoments_tv.setOnClickListener(this);
        ssdk_oks_classic_qq.setOnClickListener(this);
        ssdk_oks_classic_qzone.setOnClickListener(this);
        ssdk_oks_classic_wechat.setOnClickListener(this);
        ssdk_oks_classic_wechatmoments.setOnClickListener(this);
        share_cancel_rela.setOnClickListener(this);
        share_cancel.setOnClickListener(this);
    }


    /**
     * 获取用户信息并上传
     */
    private void getUserInfo() {
        SharedPreferences shared = getSharedPreferences("phoneNumber_info", Context.MODE_PRIVATE);
        String userid = shared.getString("userid", "");

        String nm = PhoneVersion.getCurrentNetworkType(this) + "";
        String dm = PhoneVersion.getPhoneModel();
        String dv = PhoneVersion.getManufacturer();
        String ds = PhoneVersion.getWeithAndHeight(this);
        String on = "Android";
        String ov = "A" + PhoneVersion.getPhoneVersion();

        String ol = PhoneVersion.getLanguage(this);
        float point = Version.getLocalVersion(this);
        String cv = "";
        // Pads the version text when Float's string form is exactly five characters: 1.234f gives
        // "1.234", which becomes "1.2340", while 1.25f stays "1.25".
        if ((point + "").length() == 5) {
            cv = point + "0";
        } else {
            cv = point + "";
        }

        postUserInfo(userid, nm, dm, dv, ds, on, ov, ol, cv);
    }

    /**
     * 上传用户信息
     *
     * @param u  用户id
     * @param nm 网络类型
     * @param dm 手机型号
     * @param dv 生产商
     * @param ds 屏幕
     * @param on 操作系统
     * @param ov 系统版本
     * @param ol 系统语言
     * @param cv 应用版本
     */
    private void postUserInfo(String u, String nm, String dm, String dv, String ds, String on, String ov, String ol, String cv) {
        // The key goes into the URL and each device fact into a form field. All four callbacks are
        // empty, so success and failure both end the request with no effect.
        RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.POST_STATISTICS_INFO + WebBean.LINK_TAG + myKey);
        params.addBodyParameter("u", u);
        params.addBodyParameter("nm", nm);
        params.addBodyParameter("dm", dm);
        params.addBodyParameter("dv", dv);
        params.addBodyParameter("ds", ds);
        params.addBodyParameter("on", on);
        params.addBodyParameter("ov", ov);
        params.addBodyParameter("ol", ol);
        params.addBodyParameter("cv", cv);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取线上版本 android
     */
    private void getVersionFromWeb() {
        // The server answer comes back as a GET_VERSION_FROM_WEB message, which leads to
        // compareVersion.
        threadPool(ConstantBean.GET_VERSION_FROM_WEB);
    }

    /**
     * Precondition: web_version holds numeric text. Local 1.2 against server "1.3" asks for
     * release notes and so leads to the popup; equal or lower server versions end the chain here.
     */
    private void compareVersion() {
        if (local_version < Float.parseFloat(web_version)) {
            threadPool(ConstantBean.GET_VERSION_INTRODUCE_FROM_WEB);
        }
    }

    /**
     * window is created on the first call and reused later. The text and buttons are looked up in
     * the view inflated by this call. Both buttons get tag 7 so onClick's int cast succeeds.
     */
    private void showDialog() {
        View popWindow = this.inflater.inflate(R.layout.popwindow, null);
        if (window == null) {
            window = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        window.setAnimationStyle(R.style.AnimationStyle);
        window.showAtLocation(main, Gravity.CENTER, 0, 0);
        newestIntroduce = (TextView) popWindow.findViewById(R.id.version_newest_body);
        newestIntroduce.setText(web_introduce);
        update = (Button) popWindow.findViewById(R.id.update);
        update.setTag(7);
        update.setOnClickListener(this);
        cancel = (Button) popWindow.findViewById(R.id.cancel);
        cancel.setTag(7);
        cancel.setOnClickListener(this);
    }

    private void getDownLoadUrl() {
        threadPool(ConstantBean.GET_VERSION_DOWNLOAD_FROM_WEB);
    }

    /**
     * Without storage permission, asks for it with request code 110 and returns;
     * onRequestPermissionsResult repeats the download on grant. Task id 1 tells downLoadComplete
     * to open renlarix.apk.
     */
    private void downLoad(String androidurl) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
            return;
        }
        Toast.makeText(this, "开始下载", Toast.LENGTH_SHORT).show();
        MyUpdateTask task = new MyUpdateTask(MainActivity.this, this, 1);
        task.execute(androidurl);
    }


    /**
     * 检测当前网络，有网络则获取密钥
     */
    private void getNetState() {
        // NetWork.GetNetype returns -1 for no connection, which shows a toast; 1, 2 and 3 each
        // start the key fetch; any other value does nothing, so the startup chain never begins.
        String nowNetWorkName = PhoneVersion.getCurrentNetworkType(this) + "";
        int netState = NetWork.GetNetype(context);
        switch (netState) {
            case -1:
                Toast.makeText(this, "请检查链接网络", Toast.LENGTH_LONG).show();
                break;
            case 1:
                getSecretKey();
                break;
            case 2:
                getSecretKey();
                break;
            case 3:
                getSecretKey();
                break;
        }
    }

    private void getSecretKey() {
        threadPool(ConstantBean.GET_KEY_FROM_WEB);
    }


    /**
     * Sleeps 300 ms on the calling thread, which is the main thread for every call here, and then
     * runs one request on the pool. index picks the request. Each branch posts to handler only on
     * a usable result, so a null body or bad JSON quietly ends the chain at that step.
     */
    public void threadPool(final int index) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (index == ConstantBean.GET_KEY_FROM_WEB) {
                    String getKey = WebBean.PREFIX + WebBean.INTERFACE_SECRET_KEY;
                    String secret_key = HttpUtils.getString(getKey);
                    // A null parse result posts nothing, so the statistics upload and version
                    // check that depend on the key never run.
                    String key = ParseKey.parseSecretKey(secret_key);
                    if (key != null) {
                        Message message = Message.obtain();
                        message.obj = key;
                        message.what = ConstantBean.GET_KEY_FROM_WEB;
                        handler.sendMessage(message);
                    }
                }
                if (index == ConstantBean.GET_VERSION_FROM_WEB) {
                    String androidVersion = WebBean.PREFIX + WebBean.GET_NEWEST_VERSION + WebBean.LINK_TAG + myKey;
                    final String version_newest = HttpUtils.getString(androidVersion);
                    // The raw body is posted as it came; the handler case parses
                    // content.androidverno.
                    if (version_newest != null) {
                        Message obtain = Message.obtain();
                        obtain.obj = version_newest;
                        obtain.what = ConstantBean.GET_VERSION_FROM_WEB;
                        handler.sendMessage(obtain);
                    }
                } else if (index == ConstantBean.GET_VERSION_INTRODUCE_FROM_WEB) {
                    String newsest_edition_introduce = WebBean.PREFIX + WebBean.NEWSEST_EDITION_INTRODUCE + WebBean.LINK_TAG + myKey;
                    String body = HttpUtils.getString(newsest_edition_introduce);
                    // Release notes are sent as the text of content.info.
                    if (body == null) return;
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        JSONObject content = jsonObject.getJSONObject("content");
                        String info = content.getString("info");
                        Message obtain = Message.obtain();
                        obtain.obj = info;
                        obtain.what = ConstantBean.GET_VERSION_INTRODUCE_FROM_WEB;
                        handler.sendMessage(obtain);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (index == ConstantBean.GET_VERSION_DOWNLOAD_FROM_WEB) {
                    String update_newest_edition = WebBean.PREFIX + WebBean.UPDATE_NEWSEST_EDITION + WebBean.LINK_TAG + myKey;
                    String s = HttpUtils.getString(update_newest_edition);
                    // Only content.androidurl is taken from the body and posted for downLoad.
                    if (s == null) return;
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject content = jsonObject.getJSONObject("content");
                        String url = content.getString("androidurl");
                        Message message = Message.obtain();
                        message.obj = url;
                        message.what = ConstantBean.GET_VERSION_DOWNLOAD_FROM_WEB;
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Creates the three tab fragments in tab order. Only fragment 0 goes into the container here;
     * changeFrag adds the others the first time their tab is chosen and only shows or hides them
     * after that.
     */
    private void initFragment() {
        list_fm = new ArrayList<>();
        information = new Information();
        videoAndAudio = new VideoAndAudio();
        person_user = new Person_user();
        list_fm.clear();
        list_fm.add(information);
        list_fm.add(videoAndAudio);
        list_fm.add(person_user);
        btc = getSupportFragmentManager().beginTransaction();
        btc.replace(R.id.container, list_fm.get(0)).commit();
    }

    /**
     * Each tab has three views that all carry tag i, so a click on any of them gives onClick the
     * tab index.
     */
    private void initView() {
        list_tv = new ArrayList<>();
        list_tv_text = new ArrayList<>();
        list_rela = new ArrayList<>();

        rela_tag1 = (RelativeLayout) findViewById(R.id.rela_tag1);
        rela_tag2 = (RelativeLayout) findViewById(R.id.rela_tag2);
        rela_tag3 = (RelativeLayout) findViewById(R.id.rela_tag3);
        list_rela.add(rela_tag1);
        list_rela.add(rela_tag2);
        list_rela.add(rela_tag3);
        for (int i = 0; i < list_rela.size(); i++) {
            list_rela.get(i).setTag(i);
            list_rela.get(i).setOnClickListener(this);
        }

        tab_newest_text = (TextView) findViewById(R.id.tab_newest_text);
        tab_live_text = (TextView) findViewById(R.id.tab_live_text);
        tab_user_text = (TextView) findViewById(R.id.tab_user_text);
        list_tv_text.add(tab_newest_text);
        list_tv_text.add(tab_live_text);
        list_tv_text.add(tab_user_text);

        for (int i = 0; i < list_tv_text.size(); i++) {
            list_tv_text.get(i).setTag(i);
            list_tv_text.get(i).setOnClickListener(this);
        }

        tab_newest = (TextView) findViewById(R.id.tab_newest);
        tab_live = (TextView) findViewById(R.id.tab_live);
        tab_user = (TextView) findViewById(R.id.tab_user);
        list_tv.add(tab_newest);
        list_tv.add(tab_live);
        list_tv.add(tab_user);

        for (int i = 0; i < list_tv.size(); i++) {
            list_tv.get(i).setTypeface(MyTypeFace.getIconfont(this));
            list_tv.get(i).setTag(i);
            list_tv.get(i).setOnClickListener(this);
        }

        // Tab 0 starts highlighted and not clickable, matching current = 0. changeFrag keeps this
        // rule: the active tab's views stay inactive while the others stay clickable.
        tab_newest.setTextColor(getResources().getColor(R.color.theme));
        tab_newest.setClickable(false);
        tab_newest_text.setTextColor(getResources().getColor(R.color.theme));
        tab_newest_text.setClickable(false);
        // Listens for the "back.login" action; onDestroy unregisters the receiver.
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("back.login");
        registerReceiver(myReceiver, filter);
    }


    private void saveSecretKey() {
        SecretKey.setSecreKey(MainActivity.this, myKey);
    }

    /**
     * Handles back presses in priority order: close the update popup, else close the share popup
     * and its dimmed background, else run the double-press exit check.
     */
    @Override
    public void onBackPressed() {
        if (window != null) {
            if (window.isShowing()) {
                window.dismiss();
                return;
            }
        }
        if (umShareWindow.isShowing()) {
            umShareWindow.dismiss();
            share_black_bg.setVisibility(View.GONE);
            return;
        }
        if (back == 0) {
            Toast.makeText(MainActivity.this, "再按一次退出艺次元", Toast.LENGTH_SHORT).show();
            back = 1;
            // Resets back after 2000 ms on a separate thread, so only a second press within about
            // two seconds exits.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        back = 0;
                    }
                }
            }.start();
        } else {
            // Sends the "close.thread" broadcast before finishing the activity.
            Intent intent = new Intent();
            intent.setAction("close.thread");
            sendBroadcast(intent);
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void downLoadComplete(boolean isSuccess, int taskId) {
        if (isSuccess) {
            if (openApkIntent == null) {
                openApkIntent = new Intent();
            }
            openApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openApkIntent.setAction(Intent.ACTION_VIEW);
            if (taskId == 1) {
                openApkIntent.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/renlarix.apk"), "application/vnd.android.package-archive");
            } else if (taskId == 2) {
                openApkIntent.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/artTools.apk"), "application/vnd.android.package-archive");
            }
            startActivity(openApkIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 110://下载
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this, "开始下载", Toast.LENGTH_SHORT).show();
                    MyUpdateTask task = new MyUpdateTask(MainActivity.this, this, 1);
                    task.execute(androidurl);
                }
                break;
        }
    }

    /**
     * Every result is first passed to UMShareAPI so the share library can finish its callbacks.
     * Request 1 is the login started by clickThree, and result code 1000 reloads the phone number
     * and switches to tab 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 1000) {
                    localNumber = shareLocal.getString("userphone", "");
                    changeFrag(2);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int tag = (int) v.getTag();
        switch (v.getId()) {
            case R.id.rela_tag1:
                clickOne(tag);
                break;
            case R.id.tab_newest:
                clickOne(tag);
                break;
            case R.id.tab_newest_text:
                clickOne(tag);
                break;


            case R.id.rela_tag2:
                clickTwo(tag);
                break;
            case R.id.tab_live:
                clickTwo(tag);
                break;
            case R.id.tab_live_text:
                clickTwo(tag);
                break;

            case R.id.rela_tag3:
                clickThree(tag);
                break;
            case R.id.tab_user:
                clickThree(tag);
                break;
            case R.id.tab_user_text:
                clickThree(tag);
                break;
            // The backdrop, cancel row and cancel text all close the share popup through
            // closeShare.
            case R.id.share_black_bg:
                closeShare();
                break;
            case R.id.cancel:
                window.dismiss();
                break;
            // Closes the popup and asks for the download URL; the handler then calls downLoad with
            // it.
            case R.id.update:
                window.dismiss();
                getDownLoadUrl();
                break;
            case R.id.ssdk_oks_classic_qq:
                shareQQ();
                break;
            case R.id.ssdk_oks_classic_qq_tv:
                shareQQ();
                break;
            case R.id.ssdk_oks_classic_qzone:
                shareQZone();
                break;
            case R.id.ssdk_oks_classic_qzone_tv:
                shareQZone();
                break;
            case R.id.ssdk_oks_classic_wechat:
                shareWeiXin();
                break;
            case R.id.ssdk_oks_classic_wechat_tv:
                shareWeiXin();
                break;
            case R.id.ssdk_oks_classic_wechatmoments:
                shareWeiXinFriends();
                break;
            case R.id.ssdk_oks_classic_wechatmoments_tv:
                shareWeiXinFriends();
                break;
            case R.id.share_cancel_rela:
                closeShare();
                break;
            case R.id.share_cancel:
                closeShare();
                break;
        }
    }

    /**
     * Publishes entry share_tag of share_list, so that index must be valid: the title is a prefix
     * plus getRomname, the image comes from getRomimg, and the target URL ends with getRomid.
     * closeShareWindow then hides the popup and backdrop.
     */
    private void shareQQ() {
        umSahre.setPlatform(SHARE_MEDIA.QQ).withTitle("直播:" + share_list.get(share_tag).getRomname())
                .withText("精彩的世界，不同的见解，在这里开启艺术之旅")
                .withMedia(new UMImage(MainActivity.this.context, share_list.get(share_tag).getRomimg()))
                .withTargetUrl("http://www.liveroom.example/share/index.php?id=" + share_list.get(share_tag).getRomid()).share();
        closeShareWindow();
        System.gc();
    }

    /**
     * Same content as shareQQ, sent to SHARE_MEDIA.QZONE.
     */
    private void shareQZone() {
        umSahre.setPlatform(SHARE_MEDIA.QZONE).withTitle("直播:" + share_list.get(share_tag).getRomname())
                .withText("精彩的世界，不同的见解，在这里开启艺术之旅")
                .withMedia(new UMImage(MainActivity.this.context, share_list.get(share_tag).getRomimg()))
                .withTargetUrl("http://www.liveroom.example/share/index.php?id=" + share_list.get(share_tag).getRomid()).share();
        closeShareWindow();
        System.gc();
    }

    /**
     * Same content as shareQQ, sent to SHARE_MEDIA.WEIXIN.
     */
    private void shareWeiXin() {
        umSahre.setPlatform(SHARE_MEDIA.WEIXIN).withTitle("直播:" + share_list.get(share_tag).getRomname())
                .withText("精彩的世界，不同的见解，在这里开启艺术之旅")
                .withMedia(new UMImage(MainActivity.this.context, share_list.get(share_tag).getRomimg()))
                .withTargetUrl("http://www.liveroom.example/share/index.php?id=" + share_list.get(share_tag).getRomid()).share();
        closeShareWindow();
        System.gc();
    }

    /**
     * Same content as shareQQ, sent to SHARE_MEDIA.WEIXIN_CIRCLE.
     */
    private void shareWeiXinFriends() {
        umSahre.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withTitle("直播:" + share_list.get(share_tag).getRomname())
                .withText("精彩的世界，不同的见解，在这里开启艺术之旅")
                .withMedia(new UMImage(MainActivity.this.context, share_list.get(share_tag).getRomimg()))
                .withTargetUrl("http://www.liveroom.example/share/index.php?id=" + share_list.get(share_tag).getRomid()).share();
        closeShareWindow();
        System.gc();
    }

    /**
     * Always hides the backdrop, even when the popup is already closed. closeShare, by contrast,
     * changes nothing unless the popup is showing.
     */
    private void closeShareWindow() {
        share_black_bg.setVisibility(View.GONE);
        if (umShareWindow.isShowing()) {
            umShareWindow.dismiss();
        }
    }

    public void closeShare() {
        if (umShareWindow.isShowing()) {
            umShareWindow.dismiss();
            share_black_bg.setVisibility(View.GONE);
        }
    }

    /**
     * clickOne and clickTwo need no login check, so they switch tabs only when the tag differs
     * from current.
     */
    public void clickOne(int tag) {
        normalSwitch(tag);
    }

    public void clickTwo(int tag) {
        normalSwitch(tag);
    }

    /**
     * Rereads the phone number only when moving to another tab. An empty number opens
     * LoginActivity with request code 1 instead of switching, and onActivityResult moves to tab 2
     * after a successful login.
     */
    public void clickThree(int tag) {
        if (tagDiffersFromCurrent(tag)) {
            localNumber = shareLocal.getString("userphone", "");
        }
        if (localNumber == null || localNumber.length() == 0) {
            if (startIntent == null) {
                startIntent = new Intent(this, LoginActivity.class);
            }
            startActivityForResult(startIntent, 1);
            this.overridePendingTransition(R.anim.start_login, 0);
        } else {
            normalSwitch(tag);
        }
    }

    public void normalSwitch(int tag) {
        if (tagDiffersFromCurrent(tag)) {
            changeFrag(tag);
        }
    }

    public boolean tagDiffersFromCurrent(int tag) {
        return tag != current;
    }

    /**
     * Uses the old current to remove the highlight and to hide the old fragment, so current is
     * updated last. Going from 0 to 2 the first time: tab 2 is highlighted, tab 0 turns the
     * default color and clickable again, person_user is added to the container, information is
     * hidden, and current becomes 2.
     */
    private void changeFrag(int tag) {
        list_tv.get(tag).setTextColor(getResources().getColor(R.color.theme));
        list_tv.get(tag).setClickable(false);
        list_tv.get(current).setTextColor(getResources().getColor(R.color.tab_default_color));
        list_tv.get(current).setClickable(true);

        list_tv_text.get(tag).setTextColor(getResources().getColor(R.color.theme));
        list_tv_text.get(tag).setClickable(false);
        list_tv_text.get(current).setTextColor(getResources().getColor(R.color.tab_default_color));
        list_tv_text.get(current).setClickable(true);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment currentFragment = list_fm.get(current);
        Fragment tagFragment = list_fm.get(tag);
        // A fragment that was added earlier is only shown again, which keeps its view state.
        if (tagFragment.isAdded()) {
            fragmentTransaction.show(tagFragment).hide(currentFragment).commit();
        } else {
            fragmentTransaction.add(R.id.container, tagFragment).hide(currentFragment).commit();
        }
        Log.d(TAG, "changeFrag: " + current);
        Log.d(TAG, "changeFrag: " + tag);
        current = tag;
    }

    @Override
    public void showSharePlatform(List<LiveBean> list, int tag) {
        share_list.clear();
        share_list.addAll(list);
        share_tag = tag;
        share_black_bg.setVisibility(View.VISIBLE);
        umShareWindow.showAtLocation(main, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (!cachedThreadPool.isShutdown() && cachedThreadPool != null) {
            cachedThreadPool.shutdown();
        }
        unregisterReceiver(myReceiver);
        MyApplication.removeActivity();

        MyInflater.resmoveInstance();
        System.gc();
    }

    /**
     * Static, so it can be called without an instance.
     */
    public static void reStartUp() {
        reStartUp = true;
    }

    /**
     * Inner class that reads current. On a "back.login" broadcast it returns to tab 0 unless tab 0
     * is already showing.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (tagDiffersFromCurrent(0)) {
                changeFrag(0);
            }
        }
    }
}
