/*
 * Shows a pull-to-refresh list of items fetched by POST from a web endpoint, with more rows loaded
 * by offset as the user scrolls. onCreateView builds the views through dealView, then either shows
 * a no-network image or loads the first page. If no secret key is at hand, it first fetches one on
 * a pool thread; the result returns through the handler, which then calls getData. getData fills
 * list_info with the first page and getNewData appends later pages, while addAdapter binds or
 * refreshes the adapter over that same list. Tapping a row opens InfoDetailActivity with that
 * row's fields as extras.
 */
package com.renlarix.mobile2.fragment.newest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarix.mobile2.InfoDetailActivity;
import com.renlarix.mobile2.R;
import com.renlarix.mobile2.adapter.NewestLVAdapter;
import com.renlarix.mobile2.bean.ConstantBean;
import com.renlarix.mobile2.bean.InfoBean;
import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.parse.ParseError;
import com.renlarix.mobile2.parse.ParseInfo;
import com.renlarix.mobile2.parse.ParseKey;
import com.renlarix.mobile2.single.MyThreadPool;
import com.renlarix.mobile2.utils.AnimList;
import com.renlarix.mobile2.utils.HttpUtils;
import com.renlarix.mobile2.utils.NetWork;
import com.renlarix.mobile2.utils.SecretKey;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TrailerFragment extends Fragment implements View.OnClickListener {
    private View view, footView;
    private ImageView trailer_noNetWork;
    private TextView footText;
    private List<InfoBean> list_info;
    private Intent intent;
    private SwipeRefreshLayout trailer_swipe;
    private ListView trailer_lv;
    private View trailer_empty_view;
    private NewestLVAdapter adapter;
    /**
     * Starts as an empty string, is replaced in onCreateView and by the handler, and is appended
     * to every request URL.
     */
    private String secret_key = "";
    /**
     * Reset to 0 by pull-to-refresh and by the retry tap on the no-network image.
     */
    private int num = 0;
    /**
     * Written by onScroll on every scroll and read when scrolling stops. The footer row counts
     * toward the total used here.
     */
    private boolean isLast;

    private String TAG = "TAG";

    /**
     * Frames for the empty-view animation, passed to AnimList.frameBitmap.
     */
    private int[] images = new int[]{R.drawable.radish_one, R.drawable.radish_two, R.drawable.radish_three, R.drawable.radish_four, R.drawable.radish_five,
            R.drawable.radish_six, R.drawable.radish_seven, R.drawable.radish_eight, R.drawable.radish_nine, R.drawable.radish_ten};
    /**
     * Holds the one instance that getInstance hands out.
     */
    private static TrailerFragment trailerFragment;

    private ExecutorService servicePool;// 线程池
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment. So
     * handleMessage, and the getData call it makes, run there rather than on the pool thread.
     */
    private Handler handler = new Handler() {// Handler更新界面
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ConstantBean.GET_KEY_FROM_WEB:// 更新获取秘钥事件到本地
                    // The fetched key is stored before getData runs, because getData builds its
                    // URL from secret_key.
                    secret_key = (String) msg.obj;
                    getData();
                    break;
            }
        }
    };

    /**
     * Created lazily and under the class lock, so every caller gets the same object.
     */
    public static synchronized TrailerFragment getInstance() {
        if (trailerFragment == null) {
            trailerFragment = new TrailerFragment();
        }
        return trailerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_trailer, container, false);
        secret_key = SecretKey.getSecretKey(getActivity());
        footView = inflater.inflate(R.layout.newest_rv_footer, null);
        footText = (TextView) footView.findViewById(R.id.newest_bar);
        dealView();
        servicePool = MyThreadPool.getInstance();
        // A return of -1 from GetNetype is treated as "no connection" everywhere in this class.
        if (NetWork.GetNetype(getActivity()) == -1) {
            noNetWork();
            footView.setVisibility(View.VISIBLE);
        } else {
            trailer_noNetWork.setVisibility(View.GONE);
            // With no key, the load waits: getSecretKey fetches the key and the handler starts
            // getData once it arrives.
            if (secret_key != null) {
                getData();
            } else {
                getSecretKey();
            }
        }
        return view;
    }

    //启用线程
    private void threadPool(final int index) {
        // Runs on the shared pool. Only the GET_KEY_FROM_WEB index does any work; any other index
        // leaves the runnable empty.
        servicePool.execute(new Runnable() {
            @Override
            public void run() {
                if (index == ConstantBean.GET_KEY_FROM_WEB) {
                    String content = HttpUtils.getString(WebBean.PREFIX + WebBean.INTERFACE_SECRET_KEY);
                    String secretKey = ParseKey.parseSecretKey(content);
                    // If no key can be parsed, no message is sent, so nothing loads until the user
                    // retries.
                    if (secretKey != null) {
                        Message message = Message.obtain();
                        message.obj = secretKey;
                        message.what = ConstantBean.GET_KEY_FROM_WEB;
                        handler.sendMessage(message);
                    }

                }

            }
        });
    }

    private void getSecretKey() {
        threadPool(ConstantBean.GET_KEY_FROM_WEB);
    }

    //处理网络断开
    private void noNetWork() {
        // Shows only the retry image. onClick reverses these three visibility changes.
        trailer_noNetWork.setVisibility(View.VISIBLE);
        trailer_lv.setVisibility(View.GONE);
        trailer_swipe.setVisibility(View.GONE);
    }

    private void dealView() {
        trailer_noNetWork = (ImageView) view.findViewById(R.id.trailer_noNetWork);
        trailer_noNetWork.setOnClickListener(this);
        // One Intent is reused for every row tap; each tap overwrites its extras before
        // startActivity.
        intent = new Intent(getActivity(), InfoDetailActivity.class);
        list_info = new ArrayList<>();
        trailer_swipe = (SwipeRefreshLayout) view.findViewById(R.id.trailer_swipe);
        trailer_lv = (ListView) view.findViewById(R.id.trailer_lv);
        trailer_empty_view = view.findViewById(R.id.trailer_empty_view);
        // The cast requires the layout's empty view to be an ImageView.
        AnimList.frameBitmap(getResources(), images, (ImageView) trailer_empty_view);
        trailer_lv.setEmptyView(trailer_empty_view);//设置list数据为空时显示动画
        // Once the footer is added, the list's last position is the footer rather than a data row.
        // That is why onItemClick checks that i is below list_info.size().
        trailer_lv.addFooterView(footView);//设置list底部视图
        trailer_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (NetWork.GetNetype(getActivity()) == -1) {//判断网络是否连接
                    pretendLoad();
                } else {
                    footView.setVisibility(View.VISIBLE);
                    // A refresh starts again at offset 0, and getData replaces the list instead of
                    // appending to it.
                    num = 0;
                    getData();
                    System.gc();
                }

            }
        });
        //使用OnScrollListener监听list是否移动到最后一个item，定义一个boolean变量，在onScroll事件中赋值为（i+i1==i2）;
        trailer_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // The next page is requested only when scrolling has stopped with the last row
                // visible. For example, 20 rows plus the footer give 21 in total; with row 10
                // first and 11 rows visible, 10+11=21, so isLast is true.
                if (isLast && i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // num is the row offset sent as "n"; each page adds 20, so the third page asks
                    // for n=40. It is advanced before the request, and onError moves it back.
                    num += 20;
                    getNewData();
                    // The first page is n=0 and scroll loads send 20, 40, 60 and then 80. So
                    // System.gc runs from the fifth page onward.
                    if (num >= 80) {
                        System.gc();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible position, i1 the number of visible rows and i2 the total,
                // footer included.
                isLast = i + i1 == i2;
            }
        });
        trailer_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps are ignored while offline and on the footer row.
                if (NetWork.GetNetype(getActivity()) != -1 && i < list_info.size()) {//判断网络是否连接
                    //点击进入详情页携带参数跳转
                    intent.putExtra("nid", list_info.get(i).getNid());
                    intent.putExtra("nname", list_info.get(i).getNname());
                    intent.putExtra("naddtime", list_info.get(i).getNaddtime());
                    intent.putExtra("nsconttent", list_info.get(i).getNscontent());
                    intent.putExtra("nauthor", list_info.get(i).getNauthor());
                    intent.putExtra("npic", list_info.get(i).getNpic());
                    intent.putExtra("nzan", list_info.get(i).getNzan());
                    intent.putExtra("nre", list_info.get(i).getNre());
                    startActivity(intent);
                }

            }
        });

    }
    /**
     * 未连接网络时的下拉刷新处理，目前为空
     */
    private void pretendLoad() {

    }

    private void getNewData() {
        // Sends the same URL and body fields as getData. The two differ only in how they handle
        // the reply.
        String url = WebBean.PREFIX + WebBean.CATEGORY_INFO + WebBean.LINK_TAG + secret_key;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("n", num + "");
        params.addBodyParameter("c", "预告");
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                List<InfoBean> infoBeen = ParseInfo.parseAllInfo(result);
                String error = ParseError.parseErrorString(result);
                // A non-empty page is appended and the footer invites a further pull. An empty or
                // unparseable page leaves the list unchanged and sets the footer to its
                // end-of-data text.
                if (infoBeen != null && infoBeen.size() > 0) {
                    list_info.addAll(infoBeen);
                    addAdapter();
                    footText.setText("上拉加载更多!");
                } else {
                    footText.setText("没有更多数据了!");
                }
                // An "error" marker in the reply sets the end-of-data text even when rows were
                // just appended.
                if (error.equals("error")) {
                    footText.setText("没有更多数据了!");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolling back the offset makes the next load at the bottom ask for the same n
                // again.
                num -= 20;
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
     * Loads the page at the current num. Callers reset num to 0 before a refresh or retry, but the
     * handler path uses whatever value num holds.
     */
    private void getData() {
        String url = WebBean.PREFIX + WebBean.CATEGORY_INFO + WebBean.LINK_TAG + secret_key;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("n", num + "");
        params.addBodyParameter("c", "预告");
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The first page replaces the list in place; getNewData appends instead. The
                // adapter keeps this same list object, so it must never be reassigned. A reply
                // with no list goes the way of a failed request.
                List<InfoBean> infoBeen = ParseInfo.parseAllInfo(result);
                if (infoBeen == null) {
                    // Sending a missing list to this callback's own onError stops the spinner and
                    // shows the network toast.
                    onError(null, false);
                    return;
                }
                list_info.clear();
                list_info.addAll(infoBeen);
                trailer_lv.setClickable(true);
                addAdapter();
                // The refresh spinner is stopped here and in onError; onCancelled leaves it
                // running.
                trailer_swipe.setRefreshing(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                trailer_swipe.setRefreshing(false);
                // The toast is skipped when the fragment is no longer attached to an activity.
                if (getActivity() != null) Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void addAdapter() {
        // The adapter is built around list_info once for each new list view; later loads only
        // notify it of changes.
        if (adapter == null || trailer_lv.getAdapter() == null) {
            adapter = new NewestLVAdapter(getActivity(), list_info);
            trailer_lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.trailer_noNetWork:
                // The retry image rechecks the connection. It restores the list only when a
                // connection now exists, then reloads from offset 0.
                if (NetWork.GetNetype(getActivity()) == -1) {
                    Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
                } else {
                    trailer_noNetWork.setVisibility(View.GONE);
                    trailer_lv.setVisibility(View.VISIBLE);
                    trailer_swipe.setVisibility(View.VISIBLE);
                    footView.setVisibility(View.VISIBLE);
                    num = 0;
                    if (secret_key != null) {
                        getData();
                    } else {
                        getSecretKey();
                    }
                }

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //关闭线程池
        if (servicePool != null && !servicePool.isShutdown()) {
            servicePool.shutdown();
        }
        //清除Handler
        if (handler != null) {
            // Drops handler messages that are already queued, so a key still waiting in the queue
            // does not trigger getData after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
