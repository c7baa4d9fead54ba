/*
 * Shows the full comment list for one news item and lets the user page through it, post a comment
 * and send a like, with each request a POST made through xUtils. onCreate reads the item's extras
 * and the stored user id, builds one request object per call, finds the views and loads the first
 * page. After that, pull-to-refresh and the scroll listener drive further loads by moving the
 * shared offset num. Every load callback writes into the one list_comment behind the adapter, and
 * addAdapter either creates the adapter or tells it the data changed. A global layout listener
 * watches the window to detect the soft keyboard and moves the comment input bar and a dark
 * overlay with it.
 */
package com.renlarix.mobile2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.renlarix.mobile2.utils.SecretKey;
import com.renlarix.mobile2.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The activity is its own global layout listener. initView adds it to the root view, and
 * onBackPressed and onDestroy remove it.
 */
public class MoreCommentActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Offset sent as n with each page request. It is reset to 0 for refresh and after posting, and
     * raised by 20 per load-more, so the third page is requested with n = 40.
     */
    private int num = 0;
    private String nid = "";
    private String uid = "";
    private String nname = "";
    private String nsconttent = "";
    private String npic = "";
    /**
     * Comment count as a string from the Intent. It is shown in the header and checked against "0"
     * to skip the loading image; after a post the header shows the server's count instead.
     */
    private String nre = "";
    /**
     * Written by onScroll whenever the last row is on screen, and read when scrolling stops to
     * decide on a load-more.
     */
    private boolean isLast = false;
    private List<InfoComment> list_comment;
    private NewsCommentAdapter common_adapter;
    private RelativeLayout more_comment_black_bg;
    private ImageView more_comment_no_comment;
    private TextView more_comment_back;
    private TextView more_comment_tag;
    private TextView more_comment_zan;
    private TextView more_comment_share;
    private SwipeRefreshLayout more_comment_swipe;
    private ListView more_comment_listView;
    private RelativeLayout more_comment_common_rela;
    private EditText more_comment_editText;
    /**
     * One request object per call. Each is cleared before reuse, so parameters from an earlier
     * call are not sent again.
     */
    private RequestParams listParams;
    private RequestParams loadParams;
    private RequestParams sendParams;
    private RequestParams zanParams;
    /**
     * Status bar height in pixels. onCreate overwrites it with the StatusBarUtil value before any
     * layout callback reads it.
     */
    private int stateHeight = 60;
    private RelativeLayout rootView;
    private TextView more_comment_tab_top;
    private String secret_key = "";
    private ImageView more_comment_emptyView;
    /**
     * Ten frames handed to AnimList.frameBitmap to animate the loading image shown while the list
     * is empty.
     */
    private int[] images = {R.drawable.radish_one, R.drawable.radish_two, R.drawable.radish_three, R.drawable.radish_four,
            R.drawable.radish_five, R.drawable.radish_six, R.drawable.radish_seven, R.drawable.radish_eight, R.drawable.radish_nine,
            R.drawable.radish_ten};
    private int heightDifference;
    /**
     * Created on the main thread with no Looper argument, so it binds to the main looper and
     * handleMessage runs on the UI thread even when a background thread sends the message.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 comes from sizeImage. By then the adapter exists, so addAdapter only
                // calls notifyDataSetChanged.
                case 1:

                    addAdapter();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_comment);
        if (MyApplication.checkActivity(this)) {
            MyApplication.setActivity(this);
        }
        stateHeight = StatusBarUtil.getStateHeight(this);
        HiddenTopBar.ImmerseBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        // Order matters here. dealIntent sets the secret_key that initParams puts into every URL,
        // and the nre that initView reads. initView must find the views before the load callbacks
        // and the navigation-bar adjustment use them.
        dealIntent();
        initParams();
        initView();
        getListData();
        doHuaWei();

    }

    RelativeLayout more_comment_bottom_rela;

    /**
     * This only runs when a virtual navigation bar has nonzero height. The bottom bar keeps its
     * layout rules and is raised by that height. The list keeps its rules too, below the top bar
     * and above the bottom bar, so it moves up with the bar and needs no margins of its own.
     */
    private void doHuaWei() {
        int height = HuaWeiPhone.getVirtualBarHeigh(this);
        if (height != 0) {
            more_comment_bottom_rela = (RelativeLayout) findViewById(R.id.more_comment_bottom_rela);
            RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) more_comment_bottom_rela.getLayoutParams();
            // Only the bottom margin carries the bar height; any left, top or right margin the bar
            // had is overwritten with 0.
            paras.setMargins(0, 0, 0, height);
            more_comment_bottom_rela.setLayoutParams(paras);

            RelativeLayout.LayoutParams paras2 = (RelativeLayout.LayoutParams) more_comment_swipe.getLayoutParams();
            paras2.setMargins(0, 0, 0, 0);
            more_comment_swipe.setLayoutParams(paras2);
        }
    }

    private void initParams() {
        // The key is appended to each URL when the object is built, so it must already be read at
        // this point. listParams and loadParams point at the same endpoint.
        listParams = new RequestParams(WebBean.PREFIX + WebBean.GET_COMMENT + WebBean.LINK_TAG + secret_key);
        loadParams = new RequestParams(WebBean.PREFIX + WebBean.GET_COMMENT + WebBean.LINK_TAG + secret_key);
        sendParams = new RequestParams(WebBean.PREFIX + WebBean.ADD_COMMENT + WebBean.LINK_TAG + secret_key);
        zanParams = new RequestParams(WebBean.PREFIX + "column_news/newsaction.php?a=zan" + WebBean.LINK_TAG + secret_key);
    }

    private void dealIntent() {
        list_comment = new ArrayList<>();
        // The user id comes from the phoneNumber_info preferences. An empty id sends taps on send
        // to the login screen instead of posting.
        uid = getSharedPreferences("phoneNumber_info", MODE_PRIVATE).getString("userid", "");
        nid = getIntent().getStringExtra("nid");
        nname = getIntent().getStringExtra("nname");
        nsconttent = getIntent().getStringExtra("nsconttent");
        npic = getIntent().getStringExtra("npic");
        nre = getIntent().getStringExtra("nre");
        secret_key = SecretKey.getSecretKey(MoreCommentActivity.this);
    }

    /*
    获取评论列表
     */
    private void getListData() {
        // Every caller sets num to 0 first, and onCreate starts there too, so this always fetches
        // the first page and replaces the list.
        listParams.clearParams();
        listParams.addBodyParameter("n", num + "");
        listParams.addBodyParameter("nid", nid);
        x.http().request(HttpMethod.POST, listParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                //解析JSON
                List<InfoComment> list = ParseInfoComment.parseInfoComment(result);
                // The list is cleared and refilled rather than reassigned, so list_comment stays
                // the same object that was passed to the adapter.
                list_comment.clear();
                list_comment.addAll(list);
                Log.d("TAG", "onSuccess: " + list_comment.size());
                // An empty first page stops the loading image and shows the no-comment image
                // instead, which from then on stands in for the empty list.
                if (list_comment.size() == 0) {
                    more_comment_emptyView.setVisibility(View.GONE);
                    more_comment_no_comment.setVisibility(View.VISIBLE);
                    more_comment_listView.setEmptyView(more_comment_no_comment);
                }
                /*
                添加adapter
                 */
                addAdapter();
                // The refresh spinner is stopped on success, on an error (with a toast) and on a
                // cancellation.
                more_comment_swipe.setRefreshing(false);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                more_comment_swipe.setRefreshing(false);
                Toast.makeText(MoreCommentActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
                more_comment_swipe.setRefreshing(false);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /*
    获得加载列表
     */
    private void getLoadData() {
        // Appends the page at offset num to list_comment rather than replacing it; failures and
        // cancellations change nothing.
        loadParams.clearParams();
        loadParams.addBodyParameter("n", num + "");
        loadParams.addBodyParameter("nid", nid);
        x.http().request(HttpMethod.POST, loadParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                //解析JSON
                List<InfoComment> list = ParseInfoComment.parseInfoComment(result);

                // A null or empty page counts as no more comments. Here that shows the no-comment
                // image, where getNewLoadData shows a toast instead.
                if (list != null && list.size() > 0) {

                    list_comment.addAll(list);
                    more_comment_no_comment.setVisibility(View.GONE);
                /*
                添加adapter
                 */
                    addAdapter();
                } else {
                    more_comment_no_comment.setVisibility(View.VISIBLE);
                }
                // The loading image is hidden whatever the page held.
                more_comment_emptyView.setVisibility(View.GONE);

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Creates the adapter on the first call and only notifies it afterwards. The first creation
     * also schedules one more notify two seconds later through sizeImage.
     */
    private void addAdapter() {
        if (common_adapter == null) {
            common_adapter = new NewsCommentAdapter(list_comment, this);
            more_comment_listView.setAdapter(common_adapter);
            // common_adapter is never set back to null, so this branch and the delayed refresh run
            // at most once per activity.
            if(first){
                sizeImage();
                first = false;
            }
        } else {
            common_adapter.notifyDataSetChanged();

        }
    }

    private void sizeImage() {
        // Sleeps on a plain thread so the UI thread is not blocked, then posts message 1. An
        // interrupt skips the message.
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

    private boolean first = true;

    private void initView() {
        more_comment_tab_top = (TextView) findViewById(R.id.more_comment_tab_top);
        // The header shows the count passed in, so nre "12" reads 12条评论. sendComment replaces it
        // with the server's count.
        more_comment_tab_top.setText(nre + "条评论");
        more_comment_no_comment = (ImageView) findViewById(R.id.more_comment_no_comment);
        more_comment_black_bg = (RelativeLayout) findViewById(R.id.more_comment_black_bg);
        rootView = (RelativeLayout) findViewById(R.id.more_comment_rootView);
        more_comment_back = (TextView) findViewById(R.id.more_comment_back);
        more_comment_tag = (TextView) findViewById(R.id.more_comment_tag);
        more_comment_swipe = (SwipeRefreshLayout) findViewById(R.id.more_comment_swipe);
        more_comment_listView = (ListView) findViewById(R.id.more_comment_listView);
        more_comment_common_rela = (RelativeLayout) findViewById(R.id.more_comment_common_rela);
        more_comment_editText = (EditText) findViewById(R.id.more_comment_editText);
        more_comment_emptyView = (ImageView) findViewById(R.id.more_comment_emptyView);
        // The animated loading image is the list's first empty view. getListData swaps in the
        // no-comment image when the first page comes back empty.
        AnimList.frameBitmap(getResources(), images, more_comment_emptyView);
        more_comment_listView.setEmptyView(more_comment_emptyView);
        more_comment_zan = (TextView) findViewById(R.id.more_comment_zan);
        more_comment_share = (TextView) findViewById(R.id.more_comment_share);
        more_comment_back.setTypeface(MyTypeFace.getIconfont(MoreCommentActivity.this));
        more_comment_tag.setTypeface(MyTypeFace.getIconfont(MoreCommentActivity.this));
        more_comment_zan.setTypeface(MyTypeFace.getIconfont(MoreCommentActivity.this));
        more_comment_share.setTypeface(MyTypeFace.getIconfont(MoreCommentActivity.this));
        // Layout passes of the root view drive keyboard detection in onGlobalLayout.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        more_comment_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at the first page.
                num = 0;
                getListData();
            }
        });
        more_comment_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Loads the next 20 only when the last row is visible and scrolling has stopped.
                // For example, with rows 15 to 19 of 20 on screen (15 + 5 == 20), a stop moves num
                // from 0 to 20.
                if (isLast && i == SCROLL_STATE_IDLE) {
                    num = num + 20;
                    getNewLoadData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // With an empty list, 0 + 0 equals 0, so isLast is true there as well.
                isLast = (i + i1 == i2);
            }
        });

        // A count of "0" from the Intent shows the no-comment image at once instead of waiting for
        // the first page.
        if (nre.equals("0")) {
            more_comment_emptyView.setVisibility(View.GONE);
            more_comment_no_comment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends the next page at offset num. An empty or null result only shows a toast saying there
     * are no more comments.
     */
    public void getNewLoadData() {
        loadParams.clearParams();
        loadParams.addBodyParameter("n", num + "");
        loadParams.addBodyParameter("nid", nid);
        x.http().request(HttpMethod.POST, loadParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                //解析JSON
                List<InfoComment> list = ParseInfoComment.parseInfoComment(result);

                if (list != null && list.size() > 0) {

                    list_comment.addAll(list);
                    more_comment_no_comment.setVisibility(View.GONE);
                /*
                添加adapter
                 */
                    addAdapter();
                } else {

                    Toast.makeText(MoreCommentActivity.this, "没有更多评论了", Toast.LENGTH_SHORT).show();
                }

                more_comment_emptyView.setVisibility(View.GONE);

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Handles six view ids, and the two send views share the same login-or-post flow.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.more_comment_back_rela:
                finish();
                break;
            case R.id.more_comment_button:
                openIm();
                break;
            case R.id.more_comment_zan:
                sendZan();
                break;
            case R.id.more_comment_bottom_send_rela:
                // Without a stored user id, send opens the login screen with request code 1
                // instead of posting, and onActivityResult reads the id back.
                if (uid == null || uid.length() == 0) {
                    Intent intent = new Intent(MoreCommentActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.start_login, 0);
                } else {
                    sendComment();
                }
                break;
            case R.id.more_comment_bottom_send_tv:
                if (uid == null || uid.length() == 0) {
                    Intent intent = new Intent(MoreCommentActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.start_login, 0);
                } else {
                    sendComment();
                }
                break;
            case R.id.more_comment_black_bg:
                // The overlay is shown only while the keyboard is up, so the toggle here closes
                // the keyboard.
                more_comment_black_bg.setVisibility(View.GONE);
                openIm();
                break;

        }
    }

    /*
    发送点赞消息
     */
    private void sendZan() {
        // Posts only the news id. A parsed error of "error" gives a failure toast.
        zanParams.clearParams();
        zanParams.addBodyParameter("nid", nid);
        x.http().request(HttpMethod.POST, zanParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                String error = ParseError.parseErrorString(result);
                String newZan = ParseNewestZan.parseNewestZan(result);
                if (error.equals("error")) {
                    Toast.makeText(MoreCommentActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
                }
                if (newZan != null && newZan.length() > 0) {
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /*
    发送评论
     */
    private void sendComment() {
        // An empty field gives a toast and sends nothing. Whitespace alone counts as content.
        if (more_comment_editText.getText().toString() == null || more_comment_editText.getText().toString().length() == 0) {
            Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            sendParams.clearParams();
            sendParams.addBodyParameter("uid", uid);
            sendParams.addBodyParameter("nid", nid);
            sendParams.addBodyParameter("c", more_comment_editText.getText().toString());
            x.http().request(HttpMethod.POST, sendParams, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    // On success the keyboard is toggled, the field cleared and the first page
                    // reloaded. The server's new count is then saved and shown in the header.
                    String nreNew = ParseNre.parseNre(result);
                    openIm();
                    more_comment_editText.setText("");
                    num = 0;
                    getListData();
                    saveNre(nreNew);
                    more_comment_tab_top.setText(nreNew+"条评论");
                    Toast.makeText(MoreCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                    Log.d("TAG", "onSuccess: ");
                    more_comment_no_comment.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                }

                @Override
                public void onCancelled(CancelledException e) {
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * toggleSoftInput opens the keyboard if it is hidden and hides it if it is shown, so this one
     * call serves the comment button, the overlay tap and closing after a send.
     */
    private void openIm() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onGlobalLayout() {
        // The visible frame shrinks while the keyboard is up. The root view's height minus the
        // frame's height is therefore the keyboard plus whatever lies outside the frame, such as
        // the status bar.
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        heightDifference = screenHeight - (r.bottom - r.top);
        Log.e("boolean", heightDifference + "");
        // A gap larger than a third of the screen counts as a keyboard. For example, a 1920-pixel
        // screen with a frame from 0 to 1100 gives a gap of 820, which is more than 640.
        boolean isKeyPad = heightDifference > screenHeight / 3 ? true : false;
        Log.d("boolean", "onGlobalLayout: " + isKeyPad);
        if (isKeyPad) {
            more_comment_common_rela.setVisibility(View.VISIBLE);
            more_comment_black_bg.setVisibility(View.VISIBLE);
            // The status bar height is taken off before AnimList moves the input bar, so the
            // example above gives 820 - 60 = 760.
            AnimList.startAnim(heightDifference - stateHeight, more_comment_common_rela, more_comment_editText);
        } else {
            // This branch runs on every layout pass without a keyboard, not only at the moment one
            // closes.
            more_comment_black_bg.setVisibility(View.GONE);
            AnimList.closeAnim(0, more_comment_common_rela);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, and the listener is dropped here as well as
        // in onDestroy.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /*
    移除监听
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Drops any message 1 from sizeImage that is still queued.
        handler.removeCallbacksAndMessages(null);
    }

    /*
 评论栏滑入
  */
    private void startAnim(int length, View view) {
        // Raises the view by setting its bottom margin to length, then focuses the input field.
        // clearAnimation first cancels any animation still running on the view.
        view.clearAnimation();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin = length;
        view.setLayoutParams(params);
        more_comment_editText.requestFocus();

    }

    /**
     * 评论栏滑出
     */
    private void closeAnim(int length, View view) {
        // Sets the bottom margin to length, then hides the view.
        view.clearAnimation();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin = length;
        view.setLayoutParams(params);
        view.setVisibility(View.GONE);

    }

    private void saveNre(String string) {
        // Each news item gets its own preferences file holding its latest count under the key nre;
        // nid 42, for example, gives Newest_nre42. commit writes it synchronously.
        SharedPreferences nrePre = getSharedPreferences("Newest_nre" + nid, MODE_APPEND);
        SharedPreferences.Editor editor = nrePre.edit();
        editor.putString("nre", string);
        editor.commit();

    }
    boolean tag = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1000 from the login request refreshes uid. Any other result leaves uid
        // as it was.
        if (requestCode == 1 && resultCode == 1000) {
            uid = getSharedPreferences("phoneNumber_info", MODE_PRIVATE).getString("userid", "");
        }
    }
}
