/*
 * Shows a paged list of live and recorded streams in a pull-to-refresh ListView, loading pages by
 * POSTing an offset to a server URL that has a secret key appended. onCreateView builds the views,
 * then either shows a no-network image or loads the first page; when no key is stored, a
 * background thread fetches one and posts it to the handler, which stores it and calls
 * getListData. The shared offset num starts at 0, grows by 20 each time scrolling stops at the
 * bottom, and is reset to 0, with the list cleared, on pull-to-refresh and on the retry image.
 * Tapping a row needs a stored phone number, otherwise login opens; with one, a player activity is
 * chosen from the row's status and direction.
 */
package com.renlarix.mobile2.fragment.video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarix.mobile2.LivingHorizontalActivity;
import com.renlarix.mobile2.LivingVerticalActivity;
import com.renlarix.mobile2.LoginActivity;
import com.renlarix.mobile2.R;
import com.renlarix.mobile2.RecodingHorizontalActivity;
import com.renlarix.mobile2.RecodingVerticalActivity;
import com.renlarix.mobile2.adapter.LivingAdapter;
import com.renlarix.mobile2.bean.ConstantBean;
import com.renlarix.mobile2.bean.LiveBean;
import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.parse.ParseError;
import com.renlarix.mobile2.parse.ParseKey;
import com.renlarix.mobile2.parse.ParseLive;
import com.renlarix.mobile2.utils.AnimList;
import com.renlarix.mobile2.utils.HttpUtils;
import com.renlarix.mobile2.utils.NetWork;
import com.renlarix.mobile2.utils.SecretKey;
import com.renlarix.mobile2.view.MySwipe;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The fragment is also the click listener for the no-network image, handled in onClick.
 */
public class Living extends Fragment implements View.OnClickListener {
    private MySwipe living_swipe;
    private View empty_view;
    private View footView;
    private TextView living_footer_tv;
    private ListView living_listView;
    private LivingAdapter adapter;
    private List<LiveBean> living_bean_list;
    private View view;
    /**
     * Offset sent as the "n" body parameter; pages are 20 rows apart, so the second page is
     * requested with n=20.
     */
    private int num = 0;
    private ImageView living_noNetWork;
    private SharedPreferences shareLocal;
    /**
     * Read from the "userphone" preference; an empty value sends a row tap to LoginActivity
     * instead of a player.
     */
    private String localNumber = "";
    private String error;
    /**
     * Written by onScroll on every scroll callback and read by onScrollStateChanged to decide
     * whether to load the next page.
     */
    private boolean isLast = false;
    /**
     * Appended after WebBean.LINK_TAG in both list URLs; replaced by the handler when a key is
     * fetched from the server.
     */
    private String secret_key = "";

    /**
     * Frames handed to AnimList.frameBitmap for the empty view, which is shown while the list has
     * no rows.
     */
    private int[] images = {R.drawable.radish_one,
            R.drawable.radish_two,
            R.drawable.radish_three,
            R.drawable.radish_four,
            R.drawable.radish_five,
            R.drawable.radish_six,
            R.drawable.radish_seven,
            R.drawable.radish_eight,
            R.drawable.radish_nine,
            R.drawable.radish_ten};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_living, container, false);
        // Inflated with no parent because the ListView adopts it as a footer; its text changes
        // when a further page comes back empty.
        footView = inflater.inflate(R.layout.living_footer, null);

        secret_key = SecretKey.getSecretKey(getActivity());

        shareLocal = getActivity().getSharedPreferences("phoneNumber_info", Context.MODE_PRIVATE);

        initView();

        // A result of -1 from NetWork.GetNetype is treated as no connection; the same test guards
        // refresh, row taps and the retry image.
        if (NetWork.GetNetype(getActivity()) == -1) {
            noNetWork();
        } else {
            living_noNetWork.setVisibility(View.GONE);
            // With a key the first page loads at once; otherwise getSecretKey runs and the handler
            // starts the load once the key arrives.
            if (secret_key != null) {  //不为空 获取数据
                getListData();
            } else {  //为空 就新建线程获取secret_key
                getSecretKey();
            }
        }

        return view;
    }

    /**
     * 子线程中获取secret_key
     */
    private void getSecretKey() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // A blocking request, so it runs off the main thread; the key only leaves through
                // the handler, so secret_key is set on the handler's thread. If parsing yields
                // null, no message is sent and the list is not loaded.
                String response = HttpUtils.getString(WebBean.PREFIX + WebBean.INTERFACE_SECRET_KEY);
                String secretKey = ParseKey.parseSecretKey(response);
                if (secretKey != null) {
                    Message message = Message.obtain();
                    message.obj = secretKey;
                    message.what = ConstantBean.GET_KEY_FROM_WEB;
                    handler.sendMessage(message);
                }
            }
        }.start();

    }

    /**
     * Hides the list and swipe layout so only the retry image shows; onClick restores them when a
     * connection exists.
     */
    private void noNetWork() {
        living_noNetWork.setVisibility(View.VISIBLE);
        living_listView.setVisibility(View.GONE);
        living_swipe.setVisibility(View.GONE);
    }


    private void initView() {
        living_noNetWork = (ImageView) view.findViewById(R.id.living_noNetWork);
        living_noNetWork.setOnClickListener(this);

        living_bean_list = new ArrayList<>();
        living_swipe = (MySwipe) view.findViewById(R.id.living_swipe);
        living_listView = (ListView) view.findViewById(R.id.living_listView);
        empty_view = view.findViewById(R.id.living_empty_view);

        AnimList.frameBitmap(getResources(), images, (ImageView) empty_view);

        // The footer is added before any adapter is set, which older ListView versions require for
        // footers to appear.
        living_listView.addFooterView(footView);
        living_listView.setEmptyView(empty_view);


        /**
         * 监听刷新事件
         */
        living_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetWork.GetNetype(getActivity()) == -1) {
                    // Offline, the spinner is left running for 2.5 seconds and then stopped by the
                    // handler along with a toast.
                    pretendLoad();
                } else {
                    System.gc();
                    //把之前的数据全部清除,在重新添加到list里面
                    living_bean_list.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    num = 0;
                    getListData();
                }
            }
        });

        living_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("TAG", "onItemClick: ");
                if (NetWork.GetNetype(getActivity()) == -1) {
                } else {
                    // Re-read on every tap, so a login completed in another screen takes effect
                    // without waiting for onActivityResult.
                    localNumber = shareLocal.getString("userphone", "");
                    if (localNumber == null || localNumber.length() == 0) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // Request code 1 is the one onActivityResult checks.
                        startActivityForResult(intent, 1);
                        getActivity().overridePendingTransition(R.anim.start_login, 0);
                    } else {
                        // Positions at or beyond the list size belong to the footer row and are
                        // ignored.
                        if (position < living_bean_list.size()) {
                            Intent intent_Play = new Intent();
                            intent_Play.putExtra("vurl", living_bean_list.get(position).getVurl());
                            intent_Play.putExtra("romid", living_bean_list.get(position).getRomid());
                            intent_Play.putExtra("userid", living_bean_list.get(position).getUserid());
                            intent_Play.putExtra("status", living_bean_list.get(position).getStatus());
                            intent_Play.putExtra("romname", living_bean_list.get(position).getRomname());
                            intent_Play.putExtra("zan", living_bean_list.get(position).getZan());
                            intent_Play.putExtra("online", living_bean_list.get(position).getOnline());
                            // Status "3" only shows a toast; "2" needs a non-empty vurl and opens
                            // a Recoding activity; "4" opens a Living activity. Within those,
                            // direction "1" picks the Vertical class and "2" the Horizontal class,
                            // and any other status or direction starts nothing.
                            if (living_bean_list.get(position).getStatus().equals("3")) { //状态的情况
                                Toast.makeText(getActivity(), "直播尚未开始，请耐心等待...", Toast.LENGTH_SHORT).show();
                            } else if (living_bean_list.get(position).getStatus().equals("2")) {//状态的情况
                                if (living_bean_list.get(position).getVurl() != null && living_bean_list.get(position).getVurl().length() != 0) {
                                    String direction = living_bean_list.get(position).getDirection();
                                    if (direction.equals("1")) {
                                        Log.d("TTAAGG", "onItemClick: 1");
                                        intent_Play.setClass(getActivity(), RecodingVerticalActivity.class);
                                        startActivity(intent_Play);
                                    } else if (direction.equals("2")) {
                                        intent_Play.setClass(getActivity(), RecodingHorizontalActivity.class);
                                        Log.d("TTAAGG", "onItemClick: 2");
                                        startActivity(intent_Play);
                                    }
                                    Log.d("TAG", "1用户手机号: " + localNumber + "视频状态" + living_bean_list.get(position).getStatus() + "视频方向" + direction);
                                    System.gc();

                                } else {
                                    Toast.makeText(getActivity(), "视频正在转存中，请耐心等待...", Toast.LENGTH_SHORT).show();
                                }

                            } else if (living_bean_list.get(position).getStatus().equals("4")) {//状态的情况
                                String direction = living_bean_list.get(position).getDirection();
                                if (direction.equals("1")) {//方向的判断
                                    Log.d("TAG", "屏幕状态: " + direction);
                                    intent_Play.setClass(getActivity(), LivingVerticalActivity.class);
                                    startActivity(intent_Play);
                                } else if (direction.equals("2")) {
                                    Log.d("TAG", "屏幕状态: " + direction);
                                    intent_Play.setClass(getActivity(), LivingHorizontalActivity.class);
                                    startActivity(intent_Play);
                                }
                                Log.d("TAG", "2用户手机号: " + localNumber + "视频状态" + living_bean_list.get(position).getStatus() + "视频方向" + direction);
                                System.gc();
                            }
                        }
                    }
                }
            }
        });

        //监听加载事件
        living_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // Loads the next page only when the last row was visible as scrolling came to
                // rest. Example: 20 rows plus the footer give 21 items; with first visible 15 and
                // 6 visible, 15+6=21, so isLast is true and stopping raises num to 20 and requests
                // n=20.
                if (isLast && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    num += 20;
                    getNewData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer, so the footer itself must come into view for
                // this to be true.
                isLast = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });

        living_footer_tv = (TextView) footView.findViewById(R.id.living_footer_tv);
    }



    /**
     * 向服务器请求后面的数据
     */
    private void getNewData() {
        // Same request as getListData, but results are only appended and an error key is not
        // checked here.
        RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.LIVE_LIST + WebBean.LINK_TAG + secret_key);
        params.addBodyParameter("n", "" + num);
        x.http().request(HttpMethod.POST, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<LiveBean> live_list = ParseLive.parseLiveInfo(result);
                if (live_list.size() > 0 && live_list != null) {
                    living_bean_list.addAll(live_list);
                    addAdapter();
                } else {
                    // An empty page leaves num advanced; the next stop at the bottom asks for the
                    // following offset.
                    living_footer_tv.setText("没有更多数据了");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls the offset back so the next stop at the bottom asks for the same page
                // again.
                num -= 20;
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
     * 无网络时模拟刷新
     */
    private void pretendLoad() {
        // Nothing is loaded here; the thread only delays the NO_NETWORK_REFRESH message so the
        // swipe animation is visible before it stops.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(2500);
                    handler.sendEmptyMessage(ConstantBean.NO_NETWORK_REFRESH);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * 获取数据的方法
     */
    private void getListData() {
        // Loads the page at the current num; used for the first page, for refresh and retry (num
        // 0), and again after a new key arrives.
        RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.LIVE_LIST + WebBean.LINK_TAG + secret_key);
        Log.d("TAG", "getListData: " + WebBean.PREFIX + WebBean.LIVE_LIST);
        params.addBodyParameter("n", "" + num);
        x.http().request(HttpMethod.POST, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<LiveBean> live_list = ParseLive.parseLiveInfo(result);
                Log.d("TAG", "onSuccess: " + live_list.size());
                String error = ParseError.parseErrorString(result);
                if (live_list.size() > 0 || live_list != null) {
                    living_bean_list.addAll(live_list);
                    addAdapter();
                }
                // An "error_key" response starts a key fetch, and the handler then reloads from
                // the current num with the new key.
                if (error.equals("error_key")) {
                    getSecretKey();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request reuses the no-network message, which stops the spinner and
                // shows the toast.
                handler.sendEmptyMessage(ConstantBean.NO_NETWORK_REFRESH);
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
     * The adapter is built once over living_bean_list itself, so later addAll calls only need
     * notifyDataSetChanged; the refresh spinner is stopped either way.
     */
    private void addAdapter() {
        if (adapter == null) {
            adapter = new LivingAdapter(living_bean_list, getActivity(), getActivity());
            living_listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        living_swipe.setRefreshing(false);
    }

    /**
     * des:用来在登录之后判断数据是否更改一次
     **/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Login returns result code 1000 for request code 1; the cached number is refreshed so it
        // matches the preference.
        if (requestCode == 1 && resultCode == 1000) {
            localNumber = shareLocal.getString("userphone", "");
        }
    }

    /**
     * Runs on the thread that created the fragment. Code 404 ends the no-network refresh or a
     * failed list request, and 100 carries a newly fetched secret key.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ConstantBean.NO_NETWORK_REFRESH:
                    living_swipe.setRefreshing(false);
                    // A message can arrive after the fragment is detached, when getActivity
                    // returns null, so the toast is skipped then.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "当前没有网络，或者网络状况不好！", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case ConstantBean.GET_KEY_FROM_WEB:
                    // The key is stored before getListData runs, because that method builds its
                    // URL from secret_key.
                    secret_key = (String) msg.obj;
                    getListData();
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.living_noNetWork:
                if (NetWork.GetNetype(getActivity()) == -1) {
                    Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
                } else {
                    living_noNetWork.setVisibility(View.GONE);
                    living_listView.setVisibility(View.VISIBLE);
                    living_swipe.setVisibility(View.VISIBLE);
                    // Clearing the list and zeroing num makes the reload start from the first
                    // page, as pull-to-refresh does.
                    living_bean_list.clear();
                    num = 0;
                    getListData();
                }
                break;
        }
    }


}
