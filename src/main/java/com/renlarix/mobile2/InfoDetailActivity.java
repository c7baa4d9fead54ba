/*
 * Shows one article. The views are filled from the launching Intent, then an HTTP request fetches
 * the HTML body and the like and comment counts, and its success callback loads the first page of
 * comments into a list under a WebView. onCreate sets the order: views are bound first, then
 * Intent data is written into them, then the detail request runs. Like and comment counts are
 * cached in SharedPreferences files named per article by nid, so a later visit can show the last
 * known values before the server answers. A global layout listener watches the visible window
 * frame and lifts the comment input bar above the soft keyboard, and a bottom popup offers sharing
 * through the Umeng ShareAction.
 */
package com.renlarix.mobile2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarix.mobile2.adapter.NewsCommentAdapter;
import com.renlarix.mobile2.app.MyApplication;
import com.renlarix.mobile2.bean.InfoComment;
import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.parse.ParseError;
import com.renlarix.mobile2.parse.ParseInfoComment;
import com.renlarix.mobile2.parse.ParseNewestZan;
import com.renlarix.mobile2.parse.ParseNre;
import com.renlarix.mobile2.single.MyTypeFace;
import com.renlarix.mobile2.utils.AnimList;
import com.renlarix.mobile2.utils.HiddenTopBar;
import com.renlarix.mobile2.utils.HuaWeiPhone;
import com.renlarix.mobile2.utils.ModifyTime;
import com.renlarix.mobile2.utils.PostZanAnim;
import com.renlarix.mobile2.utils.StatusBarUtil;
import com.renlarix.mobile2.view.ListViewForScrollView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The activity is its own click listener, so every view given setOnClickListener(this) reaches the
 * single onClick switch keyed by view id. It is also its own global layout listener: initView
 * registers it on rootView, and onBackPressed and onDestroy remove it.
 */
public class InfoDetailActivity extends AppCompatActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private RelativeLayout back_rela;
    private TextView new_detail_back;
    private TextView news_detail_title;
    private TextView news_detail_nauthor;
    private TextView newest_detail_zan_tv;
    private TextView newest_detail_comment_ic;
    private TextView newest_detail_comment_tv;
    private TextView new_detail_time;
    private WebView newest_detail_wv;
    private ScrollView newest_detail_scrollView;
    private TextView newest_detail_header_ic;
    private TextView newest_detail_header_tv;
    private TextView write_common_tag;
    private TextView newest_detail_footer_tv;
    private ListViewForScrollView newest_detail_listView;
    private Button info_ac_button;
    private TextView newest_detail_share;
    private TextView newest_detail_zan_ic;
    private RelativeLayout newest_detail_black_bg;
    private RelativeLayout newest_detail_common_rela;
    private EditText newest_detail_editText;
    private RelativeLayout rootView;
    private ImageView newest_detail_empty_view;
    private RelativeLayout info_detail_share_black_bg;
    private RelativeLayout related_comment_left;
    private RelativeLayout related_comment_right;
    private LayoutInflater inflater;
    private RelativeLayout related_comment_fly_rela;
    /**
     * The user id comes from the "phoneNumber_info" preferences. An empty value counts as not
     * logged in, and sendComment then opens the login screen instead of posting.
     */
    private String uid = "";
    private View lv_header;
    private View lv_footer;
    /**
     * Recomputed on every layout pass in onGlobalLayout as screen height minus visible frame
     * height.
     */
    private int heightDifference;
    private TextView related_comment;
    /**
     * The same list instance is handed to NewsCommentAdapter. It is only cleared and refilled,
     * never reassigned, so notifyDataSetChanged shows the new rows.
     */
    private List<InfoComment> list_common;
    private NewsCommentAdapter common_adapter;
    /**
     * Sent as the "n" form field of the comment request. No code in this class changes it, so the
     * request always asks with "0".
     */
    private int num = 0;
    /**
     * Overwritten in onCreate with the measured status bar height. onGlobalLayout subtracts it
     * from the keyboard height.
     */
    private int stateHeight = 60;
    /**
     * Lets addAdapter schedule the delayed sizeImage refresh once per activity instance, on the
     * first adapter creation.
     */
    private boolean first = true;
    private Intent intent;
    /**
     * One Intent object is reused for every launch of MoreCommentActivity. Its class and extras
     * are set again, with the same keys, on each call.
     */
    private Intent startIntent;
    /**
     * The article id. It goes into the detail, comment, like and delete requests, and into the
     * names of the per-article preference files.
     */
    private String nid = "";
    private String nname = "";
    private String naddtime = "";
    private String nsconttent = "";
    private String nauthor = "";
    private String npic = "";
    /**
     * The like count as a string. It is set from the Intent or the cache in dealIntent, from the
     * server in getDetailData, and from the like response in sendZan.
     */
    private String nzan = "";
    /**
     * The comment count as a string, from the same three sources as nzan. sendComment also updates
     * it, and toMoreCommentActivity passes it on.
     */
    private String nre = "";
    /**
     * Index of the next "+1" view in related_comment_fly_rela to animate. It cycles 0 to 9 in
     * sendZan.
     */
    private int index = 0;
    /**
     * Frames for the loading animation on newest_detail_empty_view. getDetailData hides that view
     * once the article content is parsed.
     */
    private int[] images = new int[]{R.drawable.radish_one, R.drawable.radish_two, R.drawable.radish_three,
            R.drawable.radish_four, R.drawable.radish_five, R.drawable.radish_six, R.drawable.radish_seven,
            R.drawable.radish_eight, R.drawable.radish_nine, R.drawable.radish_ten};
    RelativeLayout newest_detail_bottom_rela_out;

    //友盟分享
    private View main;
    private PopupWindow umShareWindow;
    private ShareAction umSahre;
    private View popShare;
    private ImageView ssdk_oks_classic_qq;
    private ImageView ssdk_oks_classic_qzone;
    private ImageView ssdk_oks_classic_wechat;
    private ImageView ssdk_oks_classic_wechatmoments;
    private TextView ssdk_oks_classic_qq_tv;
    private TextView ssdk_oks_classic_qzone_tv;
    private TextView ssdk_oks_classic_wechat_tv;
    private TextView ssdk_oks_classic_wechatmoments_tv;
    private TextView share_cancel;
    private RelativeLayout share_cancel_rela;
    /**
     * Appended to every request URL after WebBean.LINK_TAG. It is read once in onCreate from the
     * "key_info" preferences.
     */
    private String secret_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        //注入activity
        if(MyApplication.checkActivity(InfoDetailActivity.this)){
            MyApplication.setActivity(InfoDetailActivity.this);
        }
        // Measured before the immersive bar setup, so onGlobalLayout has a real status bar height
        // instead of the default 60.
        stateHeight = StatusBarUtil.getStateHeight(this);
        HiddenTopBar.ImmerseBar(InfoDetailActivity.this);
        StatusBarUtil.StatusBarLightMode(InfoDetailActivity.this);
        // Must be read before getDetailData runs, because that request builds its URL from
        // secret_key when it is called.
        SharedPreferences sharedPreferences = getSharedPreferences("key_info", Context.MODE_PRIVATE);
        secret_key = sharedPreferences.getString("secret_key", null);
        startIntent = new Intent();
        // initView must run first: dealIntent writes into the views it binds and adds children to
        // related_comment_fly_rela, and initShare uses the inflater it creates.
        initView();
        dealIntent();
        getNum();
        // Needs nid from dealIntent. The comment request is not started here; it runs from this
        // request's success callback.
        getDetailData();
        initShare();
        doHuaWei();
    }


    /**
     * When a virtual navigation bar is present, the bottom bar is lifted by its height. Its own
     * params keep their RelativeLayout rules, so it stays at the bottom, and the scroll view above
     * it moves up with it.
     */
    private void doHuaWei() {
        newest_detail_bottom_rela_out = (RelativeLayout) findViewById(R.id.newest_detail_bottom_rela_out);
        int  virtualBarHeigh= HuaWeiPhone.getVirtualBarHeigh(InfoDetailActivity.this);
        if (virtualBarHeigh !=0){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) newest_detail_bottom_rela_out.getLayoutParams();
            // setMargins replaces all four margins, so left, top and right are reset to 0 and only
            // the bottom margin gets the bar height.
            layoutParams.setMargins(0,0,0,virtualBarHeigh);
            newest_detail_bottom_rela_out.setLayoutParams(layoutParams);
        }
    }

    private void initShare() {
        // A second, separately inflated copy of activity_info, not the view on screen. It is only
        // used as the parent argument when showShareWindow calls showAtLocation.
        main = inflater.inflate(R.layout.activity_info, null);
        umSahre = new ShareAction(this);
        popShare = inflater.inflate(R.layout.um_share_pop, null);
        // The popup spans the full width and wraps its content height. showShareWindow anchors it
        // to the bottom with Gravity.BOTTOM.
        umShareWindow = new PopupWindow(popShare, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        umShareWindow.setAnimationStyle(R.style.AnimationStyle2);
        ssdk_oks_classic_qq = (ImageView) popShare.findViewById(R.id.ssdk_oks_classic_qq);
        ssdk_oks_classic_qzone = (ImageView) popShare.findViewById(R.id.ssdk_oks_classic_qzone);
        ssdk_oks_classic_wechat = (ImageView) popShare.findViewById(R.id.ssdk_oks_classic_wechat);
        ssdk_oks_classic_wechatmoments = (ImageView) popShare.findViewById(R.id.ssdk_oks_classic_wechatmoments);
        ssdk_oks_classic_qq_tv = (TextView) popShare.findViewById(R.id.ssdk_oks_classic_qq_tv);
        ssdk_oks_classic_qzone_tv = (TextView) popShare.findViewById(R.id.ssdk_oks_classic_qzone_tv);
        ssdk_oks_classic_wechat_tv = (TextView) popShare.findViewById(R.id.ssdk_oks_classic_wechat_tv);
        ssdk_oks_classic_wechatmoments_tv = (TextView) popShare.findViewById(R.id.ssdk_oks_classic_wechatmoments_tv);
        share_cancel = (TextView) popShare.findViewById(R.id.share_cancel);
        share_cancel_rela = (RelativeLayout) popShare.findViewById(R.id.share_cancel_rela);
        // Each platform icon and its text label are both registered, and onClick maps each pair to
        // the same share action. The cancel label and its container both just close the popup.
        ssdk_oks_classic_qq.setOnClickListener(this);
        ssdk_oks_classic_qzone.setOnClickListener(this);
        ssdk_oks_classic_wechat.setOnClickListener(this);
        ssdk_oks_classic_wechatmoments.setOnClickListener(this);
        ssdk_oks_classic_qq_tv.setOnClickListener(this);
        ssdk_oks_classic_qzone_tv.setOnClickListener(this);
        ssdk_oks_classic_wechat_tv.setOnClickListener(this);
        ssdk_oks_classic_wechatmoments_tv.setOnClickListener(this);
        share_cancel.setOnClickListener(this);
        share_cancel_rela.setOnClickListener(this);
    }


    private void getNum() {
    }

    /**
     * Adds a single placeholder InfoComment with all eight fields empty, then attaches or
     * refreshes the adapter.
     */
    private void defaultData() {
        for (int i = 0; i < 1; i++) {
            list_common.add(new InfoComment("", "", "",
                    "", "", "", "", ""));
        }
        addAdapter();
    }

    private void dealIntent() {
        // The login state is read here once. onActivityResult reads it again from the same file
        // after a successful login.
        SharedPreferences sharedPreferences = getSharedPreferences("phoneNumber_info", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("userid", "");
        intent = getIntent();
        nid = intent.getStringExtra("nid");
        nname = intent.getStringExtra("nname");
        naddtime = intent.getStringExtra("naddtime");
        nsconttent = intent.getStringExtra("nsconttent");
        nauthor = intent.getStringExtra("nauthor");
        npic = intent.getStringExtra("npic");
        //        zan dealing
        SharedPreferences share = getSharedPreferences("Newest_Zan" + nid, Context.MODE_PRIVATE);
        nzan = share.getString("zan", "");
        if (nzan.length() > 0) {
            newest_detail_zan_tv.setText(nzan);
        } else {
            nzan = intent.getStringExtra("nzan");
            newest_detail_zan_tv.setText(nzan);
        }
        nre = intent.getStringExtra("nre");
        //        nre dealing
        share = getSharedPreferences("Newest_nre" + nid, Context.MODE_PRIVATE);
        nre = share.getString("nre", "");
        if (nre.length() > 0) {
            newest_detail_comment_tv.setText(nre);
        } else {
            nre = intent.getStringExtra("nre");
            newest_detail_comment_tv.setText(nre);
        }
        news_detail_title.setText(nname);
        // naddtime must parse as a long. Long.parseLong throws NumberFormatException on null or
        // non-numeric text, and that exception propagates out of onCreate.
        new_detail_time.setText(ModifyTime.getDateToMinutes(Long.parseLong(naddtime)));
        news_detail_nauthor.setText(nauthor);
        //        创建点赞动画
        for (int i = 0; i < 10; i++) {
            TextView textView = new TextView(InfoDetailActivity.this);
            textView.setText("+1");
            textView.setTextColor(getResources().getColor(R.color.theme));
            textView.setTag(i);
            related_comment_fly_rela.addView(textView);
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Generic helper with an unchecked cast. A mismatched target type fails with
     * ClassCastException at the assignment, not inside this method.
     */
    private <T extends View> T $(int resId) {
        return (T) super.findViewById(resId);
    }

    private void initView() {
        inflater = LayoutInflater.from(InfoDetailActivity.this);
        // Header and footer are inflated without a parent so that the ListView can own them once
        // they are added.
        lv_header = inflater.inflate(R.layout.newest_detail_lv_header, null);
        lv_footer = inflater.inflate(R.layout.newest_detail_lv_footer, null);
        list_common = new ArrayList<>();
        info_detail_share_black_bg = (RelativeLayout) this.findViewById(R.id.info_detail_share_black_bg);
        newest_detail_empty_view = (ImageView) this.findViewById(R.id.newest_detail_empty_view);
        newest_detail_black_bg = (RelativeLayout) this.findViewById(R.id.newest_detail_black_bg);
        related_comment_fly_rela = (RelativeLayout) this.findViewById(R.id.related_comment_fly_rela);
        rootView = (RelativeLayout) this.findViewById(R.id.info_detail_rootView);
        new_detail_back = (TextView) this.findViewById(R.id.new_detail_back);
        news_detail_title = $(R.id.news_detail_title);
        news_detail_nauthor = $(R.id.news_detail_nauthor);
        newest_detail_zan_tv = $(R.id.newest_detail_zan_tv);
        newest_detail_comment_ic = $(R.id.newest_detail_comment_ic);
        newest_detail_comment_tv = $(R.id.newest_detail_comment_tv);
        new_detail_time = $(R.id.new_detail_time);
        back_rela = $(R.id.back_rela);
        newest_detail_wv = $(R.id.newest_detail_wv);
        newest_detail_scrollView = $(R.id.newest_detail_scrollView);
        newest_detail_header_ic = (TextView) lv_header.findViewById(R.id.newest_detail_header_ic);
        newest_detail_header_tv = (TextView) lv_header.findViewById(R.id.newest_detail_header_tv);
        newest_detail_footer_tv = (TextView) lv_footer.findViewById(R.id.newest_detail_footer_tv);
        newest_detail_listView = $(R.id.newest_detail_listView);

        // Both are added here, before addAdapter ever calls setAdapter, which older ListView
        // versions require. While the header is present it sits at position 0 and shifts every
        // comment down by one.
        newest_detail_listView.addHeaderView(lv_header);
        newest_detail_listView.addFooterView(lv_footer);
        write_common_tag = (TextView) this.findViewById(R.id.write_common_tag);
        info_ac_button = (Button) this.findViewById(R.id.info_ac_button);
        newest_detail_share = (TextView) this.findViewById(R.id.newest_detail_share);
        newest_detail_zan_ic = (TextView) this.findViewById(R.id.newest_detail_zan_ic);
        newest_detail_common_rela = (RelativeLayout) this.findViewById(R.id.newest_detail_common_rela);
        newest_detail_editText = (EditText) this.findViewById(R.id.newest_detail_editText);
        related_comment = (TextView) this.findViewById(R.id.related_comment);
        related_comment_left = (RelativeLayout) this.findViewById(R.id.related_comment_left);
        related_comment_right = (RelativeLayout) this.findViewById(R.id.related_comment_right);

        // Starts the frame animation on the empty view as a loading indicator. It stays up until
        // getDetailData parses the content.
        AnimList.frameBitmap(getResources(), images, newest_detail_empty_view);

        // The dim layer shown while the keyboard is up returns true for every touch. This consumes
        // the touches, so the page beneath cannot be scrolled or tapped through it.
        newest_detail_black_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        newest_detail_wv.setClickable(false);
        new_detail_back.setTypeface(MyTypeFace.getIconfont(InfoDetailActivity.this));
        back_rela.setOnClickListener(this);

        // Both start hidden. getCommonData and goneAndVisible decide what becomes visible once
        // comments are known.
        lv_header.setVisibility(View.GONE);
        lv_footer.setVisibility(View.GONE);

        newest_detail_header_ic.setTypeface(MyTypeFace.getIconfont(InfoDetailActivity.this));
        write_common_tag.setTypeface(MyTypeFace.getIconfont(InfoDetailActivity.this));
        newest_detail_share.setTypeface(MyTypeFace.getIconfont(InfoDetailActivity.this));
        newest_detail_zan_ic.setTypeface(MyTypeFace.getIconfont(InfoDetailActivity.this));
        newest_detail_comment_ic.setTypeface(MyTypeFace.getIconfont(InfoDetailActivity.this));
        newest_detail_header_tv.setOnClickListener(this);
        newest_detail_footer_tv.setOnClickListener(this);
        newest_detail_share.setOnClickListener(this);
        newest_detail_zan_ic.setOnClickListener(this);
        info_ac_button.setOnClickListener(this);

        // Registered once here. Each later layout pass of the window calls onGlobalLayout.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        newest_detail_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only navigates when the list holds exactly 20 comments and the tapped
                // position is 20, the footer: the header row is removed once comments arrive.
                if (list_common.size() == 20) {
                    if (position == 20) {
                        toMoreCommentActivity();
                    }
                }
            }
        });
    }

    /**
     * Repeats initView's frame animation, touch blocking, typefaces and listener wiring, without
     * the header icon typeface. Each call adds this object as a global layout listener again.
     */
    private void setListener() {

        AnimList.frameBitmap(getResources(), images, newest_detail_empty_view);
        newest_detail_black_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        newest_detail_wv.setClickable(false);
        new_detail_back.setTypeface(MyTypeFace.getIconfont(InfoDetailActivity.this));
        back_rela.setOnClickListener(this);

        lv_header.setVisibility(View.GONE);
        lv_footer.setVisibility(View.GONE);

        write_common_tag.setTypeface(MyTypeFace.getIconfont(InfoDetailActivity.this));
        newest_detail_share.setTypeface(MyTypeFace.getIconfont(InfoDetailActivity.this));
        newest_detail_zan_ic.setTypeface(MyTypeFace.getIconfont(InfoDetailActivity.this));
        newest_detail_comment_ic.setTypeface(MyTypeFace.getIconfont(InfoDetailActivity.this));
        newest_detail_header_tv.setOnClickListener(this);
        newest_detail_footer_tv.setOnClickListener(this);
        newest_detail_share.setOnClickListener(this);
        newest_detail_zan_ic.setOnClickListener(this);
        info_ac_button.setOnClickListener(this);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        newest_detail_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list_common.size() == 20) {
                    if (position == 20) {
                        toMoreCommentActivity();
                    }
                }
            }
        });

    }

    /**
     * Passes the article's identity and the current nre, which sendComment and getDetailData keep
     * up to date. The next screen therefore gets the latest known comment count.
     */
    private void toMoreCommentActivity() {
        startIntent.setClass(InfoDetailActivity.this, MoreCommentActivity.class);
        startIntent.putExtra("nid", nid);
        startIntent.putExtra("nname", nname);
        startIntent.putExtra("nsconttent", nsconttent);
        startIntent.putExtra("npic", npic);
        startIntent.putExtra("nre", nre);
        startActivity(startIntent);
    }

    /**
     * Posts the comment id to the delete endpoint. On success it shows the raw response text as a
     * toast and only notifies the adapter; list_common is not reloaded, so the rows change only
     * when getCommonData runs again.
     */
    private void deleteComment(final String id) {
        RequestParams requestParams = new RequestParams(WebBean.PREFIX+WebBean.DELETE_COMMENT+WebBean.LINK_TAG+secret_key);
        requestParams.addBodyParameter("id", id);
        x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(InfoDetailActivity.this, result, Toast.LENGTH_SHORT).show();
                addAdapter();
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

    String TAG = "TAG";
    /**
     * Expects content.ncontent (HTML), content.nzan and content.nre. The server counts replace the
     * displayed ones and are kept in nzan and nre. Comments load next even when parsing fails, but not when
     * the result is null.
     */
    private void getDetailData() {
        // The URL is PREFIX + INFO_DETAIL + LINK_TAG + secret_key, and nid travels as a form body
        // field.
        RequestParams requestParams = new RequestParams(WebBean.PREFIX+WebBean.INFO_DETAIL+WebBean.LINK_TAG+secret_key);
        requestParams.addBodyParameter("nid", nid);
        x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    Log.d(TAG, result);
                    try {
                        // getJSONObject and getString throw JSONException when a key is missing,
                        // which skips every later line in the try. Because ncontent is read first,
                        // a missing body leaves the counts and the loading animation untouched,
                        // while a missing nre leaves nzan assigned but not yet displayed.
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject content = jsonObject.getJSONObject("content");
                        String data = content.getString("ncontent");
                        nzan = content.getString("nzan");
                        nre = content.getString("nre");
                        newest_detail_zan_tv.setText(nzan);
                        newest_detail_comment_tv.setText(nre);
                        Log.d(TAG, "onSuccess: "+data);
                        // The HTML goes in as plain text. A null encoding means the data is not
                        // treated as base64.
                        newest_detail_wv.loadData(data, "text/html; charset=UTF-8", null);
                        // The loading animation is hidden only when parsing got this far. After a
                        // JSON error it keeps running even though comments still load.
                        newest_detail_empty_view.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getCommonData();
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

    private void getCommonData() {
        RequestParams requestParams = new RequestParams(WebBean.PREFIX+WebBean.GET_COMMENT+WebBean.LINK_TAG+secret_key);
        // num becomes the string "0" here.
        requestParams.addBodyParameter("n", num + "");
        requestParams.addBodyParameter("nid", nid);

        x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<InfoComment> list = ParseInfoComment.parseInfoComment(result);
                // Empty or unparseable result: goneAndVisible(2) shows the header row. addAdapter
                // still runs, so the adapter is attached and the one-time sizeImage refresh is
                // scheduled even with no comments.
                if (list == null || list.size() == 0) {
                    goneAndVisible(2);
                    addAdapter();
                } else {
                    // More than 19 means 20 or more rows, which shows the footer that links to the
                    // full comment screen. For example, 20 comments make it visible and 12 leave
                    // it hidden.
                    if (list.size() > 19) {
                        lv_footer.setVisibility(View.VISIBLE);
                    } else {
                        lv_footer.setVisibility(View.GONE);
                    }
                    goneAndVisible(1);
                    // The header is removed from the list for good once comments exist. Without
                    // it, the footer sits at position list size, which the item click handler
                    // checks as 20.
                    newest_detail_listView.removeHeaderView(lv_header);
                    // Clearing and refilling keeps the list instance the adapter holds, so
                    // addAdapter's notifyDataSetChanged sees the new rows.
                    list_common.clear();
                    list_common.addAll(list);
                    addAdapter();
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
     * Tag 1 is the has-comments state and hides the header row. Tag 2 is the empty state and shows
     * it. Both show the related-comment title and its side pieces, and any other tag changes
     * nothing.
     */
    private void goneAndVisible(int tag) {
        switch (tag) {
            case 1:
                lv_header.setVisibility(View.GONE);
                related_comment.setVisibility(View.VISIBLE);
                related_comment_left.setVisibility(View.VISIBLE);
                related_comment_right.setVisibility(View.VISIBLE);
                break;
            case 2:
                lv_header.setVisibility(View.VISIBLE);
                related_comment.setVisibility(View.VISIBLE);
                related_comment_left.setVisibility(View.VISIBLE);
                related_comment_right.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The first call creates the adapter over list_common and attaches it. Later calls only
     * notify, so they depend on list_common being mutated in place.
     */
    private void addAdapter() {
        if (common_adapter == null) {
            common_adapter = new NewsCommentAdapter(list_common, InfoDetailActivity.this);
            newest_detail_listView.setAdapter(common_adapter);
            // first is cleared right away, so sizeImage runs at most once even if addAdapter is
            // called again before the handler fires.
            if (first) {
                sizeImage();
                first = false;
            }
        } else {
            common_adapter.notifyDataSetChanged();
        }
    }

    /**
     * A background thread sleeps 2000 ms and then sends message 1. The main-thread handler answers
     * by calling addAdapter, which by then finds the adapter and only notifies it, giving one
     * re-render two seconds after the first display.
     */
    private void sizeImage() {
        new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    sleep(2000);
                    handler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // Several ids lead to the same action, so the icon, the text and the container of one
        // control behave alike.
        switch (v.getId()) {
            case R.id.back_rela:
                finish();
                break;
            case R.id.newest_detail_share:
                showShareWindow();
                break;
            case R.id.info_ac_button:
                openIm();
                break;
            case R.id.newest_detail_zan_rela:
                sendZan();
                break;
            case R.id.newest_detail_zan_tv:
                sendZan();
                break;
            case R.id.newest_detail_zan_ic:
                sendZan();
                break;
            case R.id.newest_detail_comment_rela:
                toMoreCommentActivity();
                break;
            case R.id.newest_detail_comment_tv:
                toMoreCommentActivity();
                break;
            case R.id.newest_detail_comment_ic:
                toMoreCommentActivity();
                break;
            case R.id.newest_detail_bottom_send_rela:
                sendComment();
                break;
            case R.id.newest_detail_bottom_send_tv:
                sendComment();
                break;
            case R.id.newest_detail_black_bg:
                newest_detail_black_bg.setVisibility(View.GONE);
                openIm();
                break;
            case R.id.info_detail_share_black_bg:
                info_detail_share_black_bg.setVisibility(View.GONE);
                if (umShareWindow.isShowing()) {
                    umShareWindow.dismiss();
                }
                break;
            case R.id.newest_detail_footer_tv:
                // The click goes through only while the footer text itself is visible.
                if (newest_detail_footer_tv.getVisibility() == View.VISIBLE) {
                    toMoreCommentActivity();
                }
                break;
            case R.id.newest_detail_header_tv:
                // Feedback for a tap on the empty-state header row; no request is made.
                Toast.makeText(InfoDetailActivity.this, "暂无评论", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ssdk_oks_classic_qq:
                // Each share case builds the same content: nname as title, fixed text, npic as the
                // image and a target URL ending in nid. Then it hides the dim layer and dismisses
                // the popup. Only the SHARE_MEDIA constant differs between platforms, and the icon
                // and label cases are identical.
                umSahre.setPlatform(SHARE_MEDIA.QQ)
                        .withTitle(nname)
                        .withText("精彩的世界，不同的见解，在这里开启艺术之旅")
                        .withMedia(new UMImage(InfoDetailActivity.this, npic))
                        .withTargetUrl("http://share.example/sharecontents/index.php?id=" + nid)
                        .share();
                info_detail_share_black_bg.setVisibility(View.GONE);
                if (umShareWindow.isShowing()) {
                    umShareWindow.dismiss();
                }
                // System.gc only asks the runtime to collect; it does not force a collection.
                System.gc();
                break;
            case R.id.ssdk_oks_classic_qq_tv:
                umSahre.setPlatform(SHARE_MEDIA.QQ)
                        .withTitle(nname)
                        .withText("精彩的世界，不同的见解，在这里开启艺术之旅")
                        .withMedia(new UMImage(InfoDetailActivity.this, npic))
                        .withTargetUrl("http://share.example/sharecontents/index.php?id=" + nid)
                        .share();
                info_detail_share_black_bg.setVisibility(View.GONE);
                if (umShareWindow.isShowing()) {
                    umShareWindow.dismiss();
                }
                System.gc();
                break;
            case R.id.ssdk_oks_classic_qzone:
                umSahre.setPlatform(SHARE_MEDIA.QZONE)
                        .withTitle(nname)
                        .withText("精彩的世界，不同的见解，在这里开启艺术之旅")
                        .withMedia(new UMImage(InfoDetailActivity.this, npic))
                        .withTargetUrl("http://share.example/sharecontents/index.php?id=" + nid)
                        .share();
                info_detail_share_black_bg.setVisibility(View.GONE);
                if (umShareWindow.isShowing()) {
                    umShareWindow.dismiss();
                }
                System.gc();
                break;
            case R.id.ssdk_oks_classic_qzone_tv:
                umSahre.setPlatform(SHARE_MEDIA.QZONE)
                        .withTitle(nname)
                        .withText("精彩的世界，不同的见解，在这里开启艺术之旅")
                        .withMedia(new UMImage(InfoDetailActivity.this, npic))
                        .withTargetUrl("http://share.example/sharecontents/index.php?id=" + nid)
                        .share();
                info_detail_share_black_bg.setVisibility(View.GONE);
                if (umShareWindow.isShowing()) {
                    umShareWindow.dismiss();
                }
                System.gc();
                break;
            case R.id.ssdk_oks_classic_wechat:
                umSahre.setPlatform(SHARE_MEDIA.WEIXIN)
                        .withTitle(nname)
                        .withText("精彩的世界，不同的见解，在这里开启艺术之旅")
                        .withMedia(new UMImage(InfoDetailActivity.this, npic))
                        .withTargetUrl("http://share.example/sharecontents/index.php?id=" + nid)
                        .share();
                info_detail_share_black_bg.setVisibility(View.GONE);
                if (umShareWindow.isShowing()) {
                    umShareWindow.dismiss();
                }
                System.gc();
                break;
            case R.id.ssdk_oks_classic_wechat_tv:
                umSahre.setPlatform(SHARE_MEDIA.WEIXIN)
                        .withTitle(nname)
                        .withText("精彩的世界，不同的见解，在这里开启艺术之旅")
                        .withMedia(new UMImage(InfoDetailActivity.this, npic))
                        .withTargetUrl("http://share.example/sharecontents/index.php?id=" + nid)
                        .share();
                info_detail_share_black_bg.setVisibility(View.GONE);
                if (umShareWindow.isShowing()) {
                    umShareWindow.dismiss();
                }
                System.gc();
                break;
            case R.id.ssdk_oks_classic_wechatmoments:
                umSahre.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withTitle(nname)
                        .withText("精彩的世界，不同的见解，在这里开启艺术之旅")
                        .withMedia(new UMImage(InfoDetailActivity.this, npic))
                        .withTargetUrl("http://share.example/sharecontents/index.php?id=" + nid)
                        .share();
                info_detail_share_black_bg.setVisibility(View.GONE);
                if (umShareWindow.isShowing()) {
                    umShareWindow.dismiss();
                }
                System.gc();
                break;
            case R.id.ssdk_oks_classic_wechatmoments_tv:
                umSahre.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withTitle(nname)
                        .withText("精彩的世界，不同的见解，在这里开启艺术之旅")
                        .withMedia(new UMImage(InfoDetailActivity.this, npic))
                        .withTargetUrl("http://share.example/sharecontents/index.php?id=" + nid)
                        .share();
                info_detail_share_black_bg.setVisibility(View.GONE);
                if (umShareWindow.isShowing()) {
                    umShareWindow.dismiss();
                }
                System.gc();
                break;
            case R.id.share_cancel_rela:
                // Cancel hides the dim layer first; dismiss runs only when the popup is actually
                // showing.
                info_detail_share_black_bg.setVisibility(View.GONE);
                if (umShareWindow.isShowing()) {
                    umShareWindow.dismiss();
                }
                break;
            case R.id.share_cancel:
                info_detail_share_black_bg.setVisibility(View.GONE);
                if (umShareWindow.isShowing()) {
                    umShareWindow.dismiss();
                }
                break;
        }
    }


    /**
     * The dim layer is shown before the popup. An exception from showAtLocation is swallowed and
     * hides the dim layer again.
     */
    private void showShareWindow() {
        info_detail_share_black_bg.setVisibility(View.VISIBLE);
        try {
            umShareWindow.showAtLocation(main, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            info_detail_share_black_bg.setVisibility(View.GONE);
        }
    }

    private void sendZan() {
        // The endpoint path is written inline here rather than taken from a WebBean constant. As
        // in every request, secret_key is appended after LINK_TAG, and the logged URL below leaves
        // the key out.
        RequestParams requestParams = new RequestParams(WebBean.PREFIX+"column_news/newsaction.php?a=zan"+WebBean.LINK_TAG+secret_key);
        requestParams.addBodyParameter("nid", nid);
        Log.d("TAG","deleteComment:网址 "+WebBean.PREFIX+"column_news/newsaction.php?a=zan"+WebBean.LINK_TAG);
        Log.d("TAG","deleteComment:网址 "+nid);
        x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: "+result);
                // Called for its own effect; its return value is not used here.
                ParseError.parseErrorString(result);
                String zan = ParseNewestZan.parseNewestZan(result);
                // The new count is cached before it is displayed, so dealIntent can show it when
                // this article is opened again.
                saveNewestZan(zan);
                newest_detail_zan_tv.setText(zan);
                // 依次取出一个 "+1" 视图播放飞出动画
                PostZanAnim.flyAnim(related_comment_fly_rela.getChildAt(index));
                // Advances through the ten views and wraps around: after child 9 plays, index
                // becomes 10, which exceeds getChildCount() - 1 = 9, so it resets to 0.
                index = index + 1;
                if (index > related_comment_fly_rela.getChildCount() - 1) {
                    index = 0;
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

    private void saveNewestZan(String sendZan) {
        // The file name matches the one dealIntent reads. commit writes synchronously, and its
        // boolean result is ignored.
        SharedPreferences share = getSharedPreferences("Newest_Zan" + nid, Context.MODE_APPEND);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("zan", sendZan);
        edit.commit();
    }

    private void sendComment() {
        // Not logged in: the login screen opens with request code 1, and onActivityResult reloads
        // uid when it returns result 1000. The typed text is discarded.
        if (uid == null || uid.length() == 0) {
            startActivityForResult(new Intent(InfoDetailActivity.this, LoginActivity.class), 1);
            overridePendingTransition(R.anim.start_login, 0);
            newest_detail_editText.setText("");
        } else {
            // Only an empty string is rejected. Whitespace-only text has a non-zero length and is
            // posted.
            if (newest_detail_editText.getText().toString() == null ||
                    newest_detail_editText.getText().toString().length() == 0) {
                Toast.makeText(InfoDetailActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
            } else {
                RequestParams requestParams = new RequestParams(WebBean.PREFIX+WebBean.ADD_COMMENT+WebBean.LINK_TAG+secret_key);
                requestParams.addBodyParameter("uid", uid);
                requestParams.addBodyParameter("nid", nid);
                requestParams.addBodyParameter("c", newest_detail_editText.getText().toString());
                x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG, "onSuccess: "+result);
                        String nreNew = ParseNre.parseNre(result);
                        // openIm toggles the keyboard, which closes it when it is still open after
                        // typing.
                        openIm();
                        newest_detail_editText.setText("");
                        // getCommonData is asynchronous, so the scroll to position 0 below runs
                        // before the refreshed rows arrive.
                        getCommonData();
                        newest_detail_listView.smoothScrollToPosition(0);
                        newest_detail_comment_tv.setText(nreNew);
                        // Keeping nre current means toMoreCommentActivity passes the new count.
                        // saveNre caches it for the next visit's dealIntent.
                        nre = nreNew;
                        saveNre(nreNew);
                        Toast.makeText(InfoDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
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
    }

    private void saveNre(String nreNew) {
        // Written to the per-article file that dealIntent reads for the comment count; commit is
        // synchronous.
        SharedPreferences share = getSharedPreferences("Newest_nre" + nid, Context.MODE_APPEND);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("nre", nreNew);
        edit.commit();
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open share popup and its dim layer. Only a back press with no popup
        // showing leaves the screen.
        if (umShareWindow.isShowing()){
            umShareWindow.dismiss();
            info_detail_share_black_bg.setVisibility(View.GONE);
        }else{
        super.onBackPressed();
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(InfoDetailActivity.this);
        }
    }

    public void openIm() {
        // Scrolls to the bottom, where the comment list is, before toggling the keyboard.
        newest_detail_scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput:切换输入法软键盘的打开与关闭
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Sets the view's bottom margin to length and hides the comment bar. startAnim sets the margin
     * the same way but focuses the input instead. onGlobalLayout uses the AnimList versions.
     */
    private void closeAnim(int length, View view) {
        view.clearAnimation();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin = length;
        view.setLayoutParams(layoutParams);
        newest_detail_common_rela.setVisibility(View.GONE);
    }

    private void startAnim(int length, View view) {
        view.clearAnimation();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin = length;
        view.setLayoutParams(layoutParams);
        newest_detail_editText.requestFocus();
    }


    /**
     * 根据可见区域高度判断软键盘是否弹出，并移动评论输入栏
     */
    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        // The frame height excludes the keyboard. For example, a 1920 px screen with a frame from
        // 60 to 1100 gives 1920 - 1040 = 880, which is above 640, so the keyboard counts as open.
        // With the frame from 60 to 1920 the difference is 60 and it counts as closed.
        heightDifference = screenHeight - (r.bottom - r.top);
        boolean visible = heightDifference > screenHeight / 3;
        if (visible) {
            newest_detail_common_rela.setVisibility(View.VISIBLE);
            newest_detail_black_bg.setVisibility(View.VISIBLE);
            // The bar is raised by the difference minus the status bar height, because the frame
            // also excludes the status bar. In the example above that is 880 - 60 = 820 px.
            AnimList.startAnim(heightDifference - stateHeight, newest_detail_common_rela, newest_detail_editText);
        } else {
            // Also runs on every ordinary layout pass while the keyboard is closed, resetting the
            // margin to 0 and hiding the dim layer each time.
            AnimList.closeAnim(0, newest_detail_common_rela);
            newest_detail_black_bg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed here as well as in onBackPressed, so both exit paths detach it.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(InfoDetailActivity.this);
        newest_detail_wv.removeAllViews();
        // Child views are removed before destroy is called on the WebView.
        newest_detail_wv.destroy();
        // Clears messages already queued, including message 1 if the 2000 ms sleep in sizeImage
        // ended before destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Created during field initialization on the main thread, so it binds to the main looper and
     * addAdapter runs on the UI thread. Only what == 1 is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    addAdapter();
                    break;
                }
            }
        }
    };

    private boolean log = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to UMShareAPI first, so share callbacks complete, before the
        // login result is checked.
        UMShareAPI.get(InfoDetailActivity.this).onActivityResult(requestCode, resultCode, data);
        // Request 1 with result code 1000 is the login path started by sendComment. uid is reread
        // from the same preferences dealIntent used, so the next send posts as the new user.
        if (requestCode == 1 && resultCode == 1000) {
            SharedPreferences sharedPreferences = getSharedPreferences("phoneNumber_info", Context.MODE_PRIVATE);
            uid = sharedPreferences.getString("userid", "");
        }
    }
}
