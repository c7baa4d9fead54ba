/*
 * Shows the comment list for the video whose id is stored in shared preferences. It loads further
 * pages as the user scrolls to the end, and it posts new comments for the logged-in user.
 * onCreateView runs dealIntent, initView and initParams in that order: the list must exist before
 * any callback fills it, and the request URLs read the key that initView loads. Every request
 * callback writes into the one list_comment that the adapter wraps, so addAdapter either creates
 * the adapter once or only notifies it. A global layout listener measures the visible window to
 * decide whether the soft keyboard is up and moves the input bar with it, and a receiver records
 * the int carried by "state.state" broadcasts.
 */
package com.renlarix.mobile2.fragment.video.video_detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarix.mobile2.LoginActivity;
import com.renlarix.mobile2.R;
import com.renlarix.mobile2.adapter.VideoCommentAdapter;
import com.renlarix.mobile2.bean.VideoComment;
import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.parse.ParseVideoComment;
import com.renlarix.mobile2.parse.ParseVre;
import com.renlarix.mobile2.utils.AnimList;
import com.renlarix.mobile2.utils.HuaWeiPhone;
import com.renlarix.mobile2.utils.NetWork;
import com.renlarix.mobile2.utils.SecretKey;
import com.renlarix.mobile2.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as its own click listener for the open and send controls, and as the global layout listener
 * that initView registers on rootView.
 */
public class FragComment extends Fragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private View view;
    private ListView fm_comment_listView;
    private VideoCommentAdapter common_adapter;
    private List<VideoComment> list_comment;//评论数据
    private RequestParams dataParams;//请求评论数据参数
    private RequestParams sendParams;//发送评论数据
    private RequestParams loadParams;//加载评论参数
    private RelativeLayout rootView, fm_comment_bottom_rela, fm_comment_bottom_send_rela;
    RelativeLayout fm_comment_bottom_rela_out;

    private TextView fm_comment_paint, fm_comment_send,  //发送
            fm_comment_bottom_send_tv;
    private Button fm_comment_button;//发送进入评论
    private EditText fm_comment_editText;//输入框
    private ImageView fm_comment_emptyView, fm_comment_no_comment;//加载动画图片,没有评论
    private RelativeLayout fm_comment_common_rela;
    private int[] images = new int[]{R.drawable.radish_one, R.drawable.radish_two, R.drawable.radish_three, R.drawable.radish_four, R.drawable.radish_five, R.drawable.radish_six, R.drawable.radish_seven, R.drawable.radish_eight, R.drawable.radish_nine, R.drawable.radish_ten};

    /**
     * Stays true until the first adapter is set, so the 800 ms re-render in sizeImage is scheduled
     * at most once.
     */
    private boolean first = true;
    /**
     * Status bar height in pixels. onCreateView replaces the default, and onGlobalLayout subtracts
     * it from the keyboard height before animating the input bar.
     */
    private int stateHeight = 60;

    private String secret_key = "";
    /**
     * Paging offset sent as n. It grows by 20 for each extra page and goes back to 0 after a
     * comment is sent.
     */
    private int num = 0;
    private String vid = "";
    private String uid = "";
    /**
     * Visible window frame. It is filled on each layout pass and read by onClick to choose whether
     * to broadcast.
     */
    private Rect r;
    /**
     * True while the last list row is on screen. onScroll sets it, and it is read when scrolling
     * stops.
     */
    private boolean isLast = false;
    private int state = 1;
    /**
     * Created on the thread that constructs the fragment, so a message sent from sizeImage's
     * worker thread runs addAdapter on that thread instead.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    addAdapter();
                    break;
                default:
            }

        }
    };//延时后重新渲染列表
    private String TAG = "TAG";

    /**
     * Broadcast with action "up.down". It is built once in dealIntent and sent from onClick.
     */
    private Intent boardIntent;

    private StateReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_frag_comment, container, false);
        // Set before any layout pass can reach onGlobalLayout, which subtracts it from the
        // animation offset.
        stateHeight = StatusBarUtil.getStateHeight(getActivity());
        dealIntent();
        initView();
        initParams();
        // A return of -1 from GetNetype is taken as no connection, and then no comment request is
        // made.
        if (NetWork.GetNetype(getActivity()) == -1) {
            noNetWork();
        } else {
            getCommentData();
        }
        doHuaWei();
        return view;
    }

    private void doHuaWei() {
        fm_comment_bottom_rela_out =
                (RelativeLayout) view.findViewById(R.id.fm_comment_bottom_rela_out);
        // A zero height means there is no bottom bar to clear, so the layout from XML is left as
        // it is.
        int height = HuaWeiPhone.getVirtualBarHeigh(getActivity());
        if (height != 0) {
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A bottom margin equal to the bar height lifts the input bar above it; for example, a
            // 144 px bar gives a 144 px margin.
            params.setMargins(0, 0, 0, height);
            fm_comment_bottom_rela_out.setLayoutParams(params);
        }
    }

    private void dealIntent() {
        // Created here, before any request is made, because every callback and the adapter share
        // this one list.
        list_comment = new ArrayList<>();
        boardIntent = new Intent();
        boardIntent.setAction("up.down");
        // Empty when nothing is stored; the value is sent as vid unchanged.
        vid = getActivity().getSharedPreferences("vid_share", Context.MODE_PRIVATE).getString("vid", "");

    }


    private void initParams() {
        // secret_key is read here, so initView, which loads it, has to run first. dataParams and
        // loadParams use the same URL but are separate objects, so each request clears and fills
        // only its own body.
        dataParams = new RequestParams(WebBean.PREFIX + "column_video/videocommentaction.php?a=getcom" + WebBean.LINK_TAG + secret_key);
        sendParams = new RequestParams(WebBean.PREFIX + "column_video/videocommentaction.php?a=addcom" + WebBean.LINK_TAG + secret_key);
        loadParams = new RequestParams(WebBean.PREFIX + "column_video/videocommentaction.php?a=getcom" + WebBean.LINK_TAG + secret_key);
    }

//获取评论数据

    private void getCommentData() {

        // n is the paging offset: 0 for the first page, 20, 40, and so on after each scroll to the
        // end. Reloading after a send starts again from 0.
        dataParams.clearParams();
        // The params object is reused for each call and is cleared just above, so each request
        // carries only the current n and vid.
        dataParams.addBodyParameter("n", num + "");
        dataParams.addBodyParameter("vid", vid);
        x.http().request(HttpMethod.POST, dataParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // The reply is parsed before the error check, so the list below holds whatever the
                // parser returns for the error reply too.
                List<VideoComment> list = ParseVideoComment.parseVideoComment(result);
                // Only this exact reply hides the loading animation and shows the no-comment
                // image.
                if (result.equals("{\"error\":\"没有更多数据\"}")) {
                    fm_comment_emptyView.setVisibility(View.GONE);
                    fm_comment_no_comment.setVisibility(View.VISIBLE);
                }
                // The list is replaced rather than appended to, because this method only runs with
                // num at 0: first on creation and again after a send.
                list_comment.clear();
                list_comment.addAll(list);
                // The list view and adapter are touched only when the page has rows; an empty page
                // leaves the views as they were.
                if (list_comment.size() > 0) {
                    fm_comment_listView.setVisibility(View.VISIBLE);
                    fm_comment_emptyView.setVisibility(View.GONE);
                    fm_comment_no_comment.setVisibility(View.GONE);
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

    private void addAdapter() {

        // The adapter is created once over list_comment. Later calls only notify it, which relies
        // on the callbacks changing that same list.
        if (common_adapter == null) {
            common_adapter = new VideoCommentAdapter(list_comment, getActivity());
            fm_comment_listView.setAdapter(common_adapter);
            if (first) {
                sizeImage();
                first = false;
            }
        } else {
            common_adapter.notifyDataSetChanged();
        }
    }

    private void sizeImage() {

        // Sleeps 800 ms off the main thread and then sends message 1, so handleMessage calls
        // addAdapter again; by then that call only notifies the existing adapter.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(800);
                    handler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void noNetWork() {
        //暂时没做
    }

    //初始化控件

    private void initView() {
        fm_comment_bottom_send_tv =
                (TextView) view.findViewById(R.id.fm_comment_bottom_send_tv);
        fm_comment_bottom_send_tv.setOnClickListener(this);
        uid =
                getActivity().getSharedPreferences("phoneNumber_info", Context.MODE_PRIVATE).getString("userid", "");
        secret_key = SecretKey.getSecretKey(getActivity());
        rootView = (RelativeLayout) view.findViewById(R.id.fm_comment_rootView);
        fm_comment_listView = (ListView) view.findViewById(R.id.fm_comment_listView);
        fm_comment_bottom_rela = (RelativeLayout) view.findViewById(R.id.fm_comment_bottom_rela);
        fm_comment_paint = (TextView) view.findViewById(R.id.fm_comment_paint);
        fm_comment_button = (Button) view.findViewById(R.id.fm_comment_button);
        fm_comment_send = (TextView) view.findViewById(R.id.fm_comment_send);
        fm_comment_emptyView = (ImageView) view.findViewById(R.id.fm_comment_emptyView);
        // Frame animation over the ten images, shown as the list's empty view while the first page
        // loads.
        AnimList.frameBitmap(getResources(), images, fm_comment_emptyView);
        fm_comment_no_comment = (ImageView) view.findViewById(R.id.fm_comment_no_comment);
        fm_comment_no_comment.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.no_comment_show));
        fm_comment_common_rela = (RelativeLayout) view.findViewById(R.id.fm_comment_common_rela);
        fm_comment_bottom_send_rela =
                (RelativeLayout) view.findViewById(R.id.fm_comment_bottom_send_rela);
        fm_comment_editText = (EditText) view.findViewById(R.id.fm_comment_editText);
        // The list shows this view whenever its adapter is unset or empty.
        fm_comment_listView.setEmptyView(fm_comment_emptyView);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "iconfont.ttf");
        fm_comment_paint.setTypeface(tf);
        fm_comment_button.setOnClickListener(this);
        fm_comment_bottom_send_rela.setOnClickListener(this);
        // Registered on each view creation and removed in onDestroy.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);//布局监听
        fm_comment_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollsate) {
                // The next page is requested only when scrolling stops with the last row visible,
                // so one fling leads to one request.
                if (isLast && scrollsate == SCROLL_STATE_IDLE) {
                    num = num + 20;
                    getNewComment();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int position, int counts, int totalNum) {
                // Example: first visible row 12, 8 rows visible and 20 rows in total gives 12 + 8
                // = 20, so isLast is true.
                isLast = position + counts == totalNum;
            }
        });

        receiver = new StateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("state.state");
        // Registered with the activity, so it has to be unregistered there as well, which
        // onDestroy does.
        getActivity().registerReceiver(receiver, filter);
    }

    public class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to 3 when the broadcast carries no state extra.
            state = intent.getIntExtra("state", 3);
        }

    }

    /**
     * Fetches the page at the current num and appends it, whereas getCommentData replaces the
     * list.
     */
    private void getNewComment() {
        loadParams.clearParams();
        loadParams.addBodyParameter("n", num + "");
        loadParams.addBodyParameter("vid", vid);
        x.http().request(HttpMethod.POST, loadParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<VideoComment> list = ParseVideoComment.parseVideoComment(result);

                // An empty page appends nothing, but addAdapter still runs and notifies the
                // adapter.
                list_comment.addAll(list);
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


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.fm_comment_button:
                Log.d(TAG, "弹出键盘 " + r.bottom);

                // r is the frame stored by the last onGlobalLayout. When its bottom is above 2500
                // px, the up.down broadcast goes out before the keyboard toggle; otherwise only
                // the toggle runs.
                if (r.bottom > 2500) {
                    getActivity().sendBroadcast(boardIntent);
                    openIm();
                } else {
                    openIm();
                }

                break;
            case R.id.fm_comment_bottom_send_tv:
                sendComment();
                break;
            default:
                break;
        }
    }

    /**
     * 发送评论
     */
    private void sendComment() {
        // With no stored user id, the login screen opens under request code 2, which
        // onActivityResult checks for.
        if (uid == null || uid.length() == 0) {
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(i, 2);
            getActivity().overridePendingTransition(R.anim.start_login, 0);
            // The typed text is cleared before the login screen shows, so it is not kept across
            // the login.
            fm_comment_editText.setText("");
        } else {
            // Empty text is refused locally with a toast, and no request is sent.
            if (fm_comment_editText.getText().toString() == null ||
                    fm_comment_editText.getText().toString().length() == 0) {
                Toast.makeText(getActivity(), "评论内容不能为空", Toast.LENGTH_SHORT).show();

            } else {
                //如果有用户id，发评论
                sendParams.clearParams();
                sendParams.addBodyParameter("uid", uid);
                sendParams.addBodyParameter("vid", vid);
                // c carries the text exactly as typed.
                sendParams.addBodyParameter("c", fm_comment_editText.getText().toString());
                x.http().request(HttpMethod.POST, sendParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        // openIm toggles, so it hides the keyboard if it is open. The list is then
                        // reloaded from the first page, where the new comment is.
                        ParseVre.parseVre(result);
                        openIm();
                        fm_comment_editText.setText("");
                        num = 0;
                        getCommentData();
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

    //切换软键盘的显示状态
    private void openIm() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each call flips the keyboard between shown and hidden rather than forcing one state, so
        // callers must know which state they are in.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);


    }

    private int heightDifference;

    @Override
    public void onGlobalLayout() {

        // Allocated once and reused on every layout pass.
        if (r == null) {
            r = new Rect();
        }
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        // Example: a root view 1920 px high with a visible frame from 0 to 1100 gives 820. That is
        // above 1920 / 3 = 640, so the keyboard counts as shown and the bar moves by 820 -
        // stateHeight. A frame from 0 to 1800 gives 120, and the bar is closed.
        heightDifference = (screenHeight - (r.bottom - r.top));
        boolean visible = heightDifference > screenHeight / 3;

        if (visible) {
            fm_comment_common_rela.setVisibility(View.VISIBLE);
            AnimList.startAnim(heightDifference - stateHeight, fm_comment_common_rela, fm_comment_editText);

        } else {
            AnimList.closeAnim(0, fm_comment_common_rela);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes three registrations: the layout listener from initView, the activity receiver,
        // and any refresh message that sizeImage has already queued.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        getActivity().unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the login launch in sendComment. Only result 1000 re-reads the
        // user id; any other result leaves uid unchanged.
        if (requestCode == 2 && resultCode == 1000) {
            uid =
                    getActivity().getSharedPreferences("phoneNumber_info", Context.MODE_PRIVATE).getString("userid", "");
            //登录后重新获取用户id
        }
    }

}
