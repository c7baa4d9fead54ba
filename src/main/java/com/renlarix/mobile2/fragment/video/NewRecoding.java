/*
 * Shows a pull-to-refresh, paged list of videos fetched by POST, with a key appended to each
 * request URL and the page offset sent as "n". When the view is created it checks the connection:
 * offline shows a tappable placeholder image, online loads the first page, fetching a key first if
 * none is stored. Scrolling to the bottom asks for the next page, pulling down reloads from offset
 * 0, and tapping a row opens VideoActivity with that item's fields. Worker threads report back
 * through the handler, and all paths share the item list, the offset and the key.
 */
package com.renlarix.mobile2.fragment.video;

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

import com.renlarix.mobile2.R;
import com.renlarix.mobile2.VideoActivity;
import com.renlarix.mobile2.adapter.RecodingAdapter;
import com.renlarix.mobile2.bean.ConstantBean;
import com.renlarix.mobile2.bean.VideoBean;
import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.parse.ParseDemand;
import com.renlarix.mobile2.parse.ParseError;
import com.renlarix.mobile2.parse.ParseKey;
import com.renlarix.mobile2.utils.AnimList;
import com.renlarix.mobile2.utils.HttpUtils;
import com.renlarix.mobile2.utils.NetWork;
import com.renlarix.mobile2.utils.SecretKey;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements OnClickListener only for the offline placeholder image, whose tap retries the load.
 */
public class NewRecoding extends Fragment implements View.OnClickListener {

    private View view;
    private String error = "";
    /**
     * Appended to every list request URL; replaced from the handler when the server answers with
     * "error_key".
     */
    private String secret_key = "";

    private SwipeRefreshLayout recoding_swipe;
    private ListView recoding_listView;

    private RecodingAdapter adapter;
    /**
     * Offset sent as "n". It moves in steps of 20, goes back to 0 on refresh or retry, and is
     * rolled back when a page request fails.
     */
    private int num = 0;
    /**
     * Written by onScroll and read when scrolling stops, so a page is requested only when the list
     * comes to rest at its end.
     */
    private boolean isLast = false;

    /**
     * Given to the adapter when it is first made; later appends and clears are followed by
     * notifyDataSetChanged.
     */
    private List<VideoBean> recoding_bean_list;

    private View footView;
    private TextView recoding_footer_tv;
    private View recoding_empty_newView;

    /**
     * Frames, in order, for the animation shown in the empty view while the list has no rows.
     */
    private int[] images = { R.drawable.radish_one, R.drawable.radish_two, R.drawable.radish_three, R.drawable.radish_four, R.drawable.radish_five,
                        R.drawable.radish_six, R.drawable.radish_seven, R.drawable.radish_eight, R.drawable.radish_nine, R.drawable.radish_ten
                        };

    //无网络
    private ImageView recoding_noNetWork;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_new_recording, container, false);

        secret_key = SecretKey.getSecretKey(getActivity());
        // Must run before the network check, because noNetWork and the else branch use the views
        // that dealView looks up.
        dealView(inflater);

        // A result of -1 is handled as having no connection.
        if(NetWork.GetNetype(getActivity()) == -1){ noNetWork(); }
        else{
            recoding_noNetWork.setVisibility(View.GONE);
            // With no key yet, the list loads only after the key reaches the handler as
            // GET_KEY_FROM_WEB.
            if(secret_key != null){ getListData(); }
            else{ getSecretKey(); }
        }

        return view;
    }

    /**********************Secret key**************************/
    private void getSecretKey(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // A blocking HTTP call, so it runs on this worker thread; if no key can be parsed,
                // no message is sent and the list stays empty until the user retries.
                String response = HttpUtils.getString(WebBean.PREFIX + WebBean.INTERFACE_SECRET_KEY);
                String secret_key = ParseKey.parseSecretKey(response);
                if(secret_key != null){
                    Message msg = Message.obtain();
                    msg.obj = secret_key;
                    msg.what = ConstantBean.GET_KEY_FROM_WEB;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**********************第一个请求，获取点播列表json字符串信息**************************/
    private void getListData(){
        RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.COMMMON_DEMAND + WebBean.LINK_TAG + secret_key);
        params.addBodyParameter("n", num + "");
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // The parsed page is appended without checking for items already in the list.
                List<VideoBean> videoBeen = ParseDemand.parseAllDeamnd(result);
                String error = ParseError.parseErrorString(result);

                if(videoBeen != null){
                    recoding_bean_list.addAll(videoBeen);
                    addAdapter();
                }

                // The server rejected the key. A new one is fetched, and the handler then calls
                // getListData again with the same offset.
                if(error.equals("error_key")){
                    getSecretKey();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) { handler.sendEmptyMessage(ConstantBean.NO_NETWORK_REFRESH); }
            @Override
            public void onCancelled(Callback.CancelledException cex) {}
            @Override
            public void onFinished() {}
        });
    }

    /**
     * Runs on the looper of the thread that created the fragment, so work from the getSecretKey
     * and pretendLoad threads updates fields and views here.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case ConstantBean.GET_KEY_FROM_WEB:
                    NewRecoding.this.secret_key = (String) msg.obj;
                    getListData();
                    break;
                case ConstantBean.NO_NETWORK_REFRESH:
                    NewRecoding.this.recoding_swipe.setRefreshing(false);
                    // May be null if the fragment was detached while a message was pending, for
                    // example during pretendLoad's sleep.
                    if(NewRecoding.this.getActivity() != null){
                        Toast.makeText(NewRecoding.this.getActivity(), "当前没有网络，或者网络状况不好！", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**********************无网络，显示图片控件**************************/
    private void noNetWork(){
        // Leaves only the retry image visible; onClick reverses this once a connection exists.
        recoding_noNetWork.setVisibility(View.VISIBLE);
        recoding_listView.setVisibility(View.GONE);
        recoding_swipe.setVisibility(View.GONE);
    }

    /**********************adapter适配器**************************/
    private void addAdapter(){
        // The first page creates and attaches the adapter, and later pages only notify it; either
        // way the spinner stops.
        if(adapter == null) {
            adapter = new RecodingAdapter(getActivity(), recoding_bean_list, getActivity());
            recoding_listView.setAdapter(adapter);
        }else{ adapter.notifyDataSetChanged(); }
        recoding_swipe.setRefreshing(false);
    }

    private void dealView(LayoutInflater inflater){

        //没网络的时候，显示控件
        recoding_noNetWork = (ImageView) view.findViewById(R.id.recoding_noNetWork);
        recoding_noNetWork.setOnClickListener(this);

        recoding_bean_list = new ArrayList<VideoBean>();
        recoding_swipe = (SwipeRefreshLayout) view.findViewById(R.id.recoding_swipe);
        recoding_listView = (ListView) view.findViewById(R.id.recoding_listView);
        recoding_empty_newView = (View) view.findViewById(R.id.recoding_empty_newView);
        // The empty view is used as an ImageView, and the frame animation plays while the list has
        // no rows.
        AnimList.frameBitmap(getResources(), images, (ImageView)recoding_empty_newView);//加载动画

        footView = inflater.inflate(R.layout.recoding_footer, null);

        //设置空控件
        recoding_listView.setEmptyView(recoding_empty_newView);
        // The footer counts in totalItemCount, so isLast becomes true once the footer is on
        // screen.
        recoding_listView.addFooterView(footView);

        recoding_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // When offline, the spinner is kept for a short delay and then stopped with a
                // toast instead of making a request.
                if(NetWork.GetNetype(getActivity()) == -1){ pretendLoad(); }
                else{
                    System.gc();
                    // Rows are cleared and the adapter notified before the request, so old rows do
                    // not stay while page 0 loads.
                    recoding_bean_list.clear();
                    if(adapter != null){ adapter.notifyDataSetChanged(); }
                    num = 0;
                    getListData();
                }
            }
        });

        //跳转详情界面
        recoding_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The footer's position equals the list size and is skipped: with 20 items the
                // footer is position 20, which fails the check.
                if(NetWork.GetNetype(getActivity()) != -1 && position < recoding_bean_list.size()){
                    Intent intent = new Intent(getActivity(), VideoActivity.class);

                    intent.putExtra("vid", recoding_bean_list.get(position).getVid());
                    intent.putExtra("vname", recoding_bean_list.get(position).getVname());
                    intent.putExtra("vauthor", recoding_bean_list.get(position).getVauthor());
                    intent.putExtra("vurl", recoding_bean_list.get(position).getVurl());
                    intent.putExtra("vsynopsis", recoding_bean_list.get(position).getVsynopsis());
                    intent.putExtra("vtime", recoding_bean_list.get(position).getVtime());
                    intent.putExtra("vaddtime", recoding_bean_list.get(position).getVaddtime());
                    intent.putExtra("vzan", recoding_bean_list.get(position).getVzan());
                    getActivity().startActivity(intent);
                    System.gc();
                }
            }
        });

        //上拉加载
        recoding_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Example: after the first page (num 0), reaching the end and stopping sets num to
                // 20, so items from offset 20 are requested.
                if(isLast && scrollState == SCROLL_STATE_IDLE){
                    num = num + 20;
                    getNewData();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 21 rows (20 items plus footer), first visible 16 and 5 visible
                // gives 21 == 21, so isLast is true.
                isLast = (firstVisibleItem + visibleItemCount) == totalItemCount;
            }
        });

        recoding_footer_tv = (TextView) footView.findViewById(R.id.recoding_footer_tv);
    }

    /**********************上拉加载**************************/
    private void getNewData(){
        RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.COMMMON_DEMAND + WebBean.LINK_TAG + secret_key);

        params.addBodyParameter("n", num + "");
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                List<VideoBean> videoBeen = ParseDemand.parseAllDeamnd(result);

                // A null or empty page is taken as the end of the list, and only the footer text
                // changes.
                if(videoBeen != null && videoBeen.size() > 0){
                    recoding_bean_list.addAll(videoBeen);
                    addAdapter();
                }else{
                    recoding_footer_tv.setText("没有更多数据了!");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) { num = num - 20; }
            @Override
            public void onCancelled(Callback.CancelledException cex) {}
            @Override
            public void onFinished() {}
        });
    }

    /**********************下拉刷新，进行假装刷新，控制swiperefresh**************************/
    private void pretendLoad(){

        // Sleeps 2.5 seconds off the main thread so the spinner shows briefly, then sends
        // NO_NETWORK_REFRESH to stop it.
        new Thread(){

            @Override
            public void run() {
                super.run();

                try {
                    Thread.sleep(2500);
                    handler.sendEmptyMessage(ConstantBean.NO_NETWORK_REFRESH);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.recoding_noNetWork:
                // While still offline only a toast is shown; otherwise the list views are restored
                // and loading restarts from offset 0.
                if(NetWork.GetNetype(getActivity()) == -1){
                    Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
                }else{
                    recoding_noNetWork.setVisibility(View.GONE);
                    recoding_listView.setVisibility(View.VISIBLE);
                    recoding_swipe.setVisibility(View.VISIBLE);
                    recoding_bean_list.clear();
                    num = 0;
                    getListData();
                }
                break;
        }
    }
}
