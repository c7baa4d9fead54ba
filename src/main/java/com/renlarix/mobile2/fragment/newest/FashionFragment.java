/*
 * Shows a pull-to-refresh, paged list of info items for the category sent as "时尚". The first page
 * is loaded from onCreateView through getData, or, when no key is stored, after threadPool fetches
 * one off the main thread and the handler passes it back. Scrolling to the end and stopping raises
 * num by 20 and calls getNewData, which appends to list_info. A refresh or a retry tap resets num
 * to 0 and reloads. secret_key, num and list_info are shared by every request, and addAdapter
 * binds list_info to fashion_lv.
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

public class FashionFragment extends Fragment implements View.OnClickListener{
    /**
     * Filled on the first getInstance call and returned from then on, so fields outlive a single
     * view.
     */
    private static FashionFragment fashionFragment;

    private SwipeRefreshLayout fashion_swipe;
    private ListView fashion_lv;
    private ImageView fashion_noNetWork;
    private View fashion_empty_view;

    private View view;
    private View footView;

    /**
     * Handed as-is to NewestLVAdapter; after changing it, addAdapter must run so the list redraws.
     */
    private List<InfoBean> list_info;

    /**
     * Shared by all item taps; its extras are overwritten each time before startActivity.
     */
    private Intent intent;

    private NewestLVAdapter adapter;
    private TextView footText;
    /**
     * Overwritten in onCreateView; if the stored key is null, one is fetched from the web before
     * any list request. It forms the tail of every request URL.
     */
    private String secret_key = "";

    private ExecutorService servicePool;

    /**
     * Page offset sent as "n"; for example, three scroll loads from 0 give 60.
     */
    private int num = 0;

    private String TAG = "TAG";
    /**
     * True when the last row, footer included, was visible on the latest onScroll.
     */
    private boolean isLast;

    /**
     * Animation frames shown by AnimList on the empty view.
     */
    private int[] images = {R.drawable.radish_one,R.drawable.radish_two,R.drawable.radish_three,
            R.drawable.radish_four,R.drawable.radish_five, R.drawable.radish_six, R.drawable.radish_seven,
            R.drawable.radish_eight, R.drawable.radish_nine,R.drawable.radish_ten};

    /**
     * Synchronized lazy creation, so every caller gets the same instance.
     */
    public static synchronized FashionFragment getInstance(){
        if (fashionFragment == null){
            fashionFragment = new FashionFragment();
        }
        return fashionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before dealView, which finds its widgets inside this view.
        view = inflater.inflate(R.layout.fragment_fashion, container, false);
        secret_key = SecretKey.getSecretKey(getActivity());
        // Created first because dealView adds it to the list as a footer.
        footView = inflater.inflate(R.layout.newest_rv_footer, null);
        footText = (TextView)footView.findViewById(R.id.newest_bar);
        dealView();

        servicePool = MyThreadPool.getInstance();

        // -1 from GetNetype counts as offline: the list is hidden and the image is shown for a
        // retry tap.
        if (NetWork.GetNetype(getActivity()) == -1){
            noNetWork();
            footView.setVisibility(View.VISIBLE);
        }else {
            fashion_noNetWork.setVisibility(View.GONE);
            // No key means no URL can be built yet, so the key fetch runs and the handler later
            // calls getData.
            if (secret_key != null) {
                getData();
            } else {
                getSecretKey();
            }
        }
        return view;
    }

    // Fetches the secret key in the background and hands it to the handler
    private void threadPool(final int index){
        servicePool.execute(new Runnable() {
            @Override
            public void run() {
                switch (index){
                    case ConstantBean.GET_KEY_FROM_WEB:
                        // A blocking fetch run on the pool thread. On a null parse result no
                        // message is sent and the list stays unloaded until a refresh or a retry
                        // tap.
                        String content = HttpUtils.getString(WebBean.PREFIX + WebBean.INTERFACE_SECRET_KEY);
                        String secretKey = ParseKey.parseSecretKey(content);
                        if (secretKey != null){
                            Message message = Message.obtain();
                            message.obj = secretKey;
                            message.what = ConstantBean.GET_KEY_FROM_WEB;
                            // The handler delivers the key on the thread its Looper belongs to, so
                            // the later view work does not run on this pool thread.
                            handler.sendMessage(message);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Takes the fetched key, stores it, then loads the first page, which reads secret_key for its
     * URL.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case ConstantBean.GET_KEY_FROM_WEB:
                    secret_key = (String)msg.obj;
                    getData();
                    break;
                default:
                    break;
            }
        }
    };

    private void getSecretKey(){
        threadPool(ConstantBean.GET_KEY_FROM_WEB);
    }

    /**
     * Undone by onClick when a retry tap finds the network back.
     */
    private void noNetWork(){
        fashion_noNetWork.setVisibility(View.VISIBLE);
        fashion_lv.setVisibility(View.GONE);
        fashion_swipe.setVisibility(View.GONE);
    }

    private void dealView(){
        fashion_noNetWork = (ImageView)view.findViewById(R.id.fashion_noNetWork);

        fashion_noNetWork.setOnClickListener(this);
        intent = new Intent(getActivity(), InfoDetailActivity.class);

        list_info = new ArrayList<InfoBean>();

        fashion_swipe = (SwipeRefreshLayout)view.findViewById(R.id.fashion_swipe);
        fashion_lv = (ListView)view.findViewById(R.id.fashion_lv);
        fashion_empty_view = view.findViewById(R.id.fashion_empty_view);

        // The empty view is cast to ImageView, so the layout must declare that type.
        AnimList.frameBitmap(getResources(), images, (ImageView) fashion_empty_view);
        fashion_lv.setEmptyView(fashion_empty_view);
        // Added before addAdapter sets any adapter, so the footer is in place from the first bind.
        fashion_lv.addFooterView(footView);


        fashion_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the refresh makes no request.
                if (NetWork.GetNetype(getActivity()) == -1){
                    pretendLoad();
                }else {
                    footView.setVisibility(View.VISIBLE);
                    // Offset 0 makes getData reload the first page and replace the list.
                    num = 0;
                    getData();
                    System.gc();
                }
            }
        });

        fashion_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads only when scrolling has stopped with the last row showing.
                if (isLast && scrollState == SCROLL_STATE_IDLE){
                    // Raised before the request; getNewData's onError lowers it back by 20.
                    num = num + 20;
                    getNewData();
                    if (num >= 80) {
                        System.gc();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first 10, visible 5 and total 15 give true; the total includes the
                // footer.
                isLast = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });

        fashion_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Taps do nothing while offline.
                    if (NetWork.GetNetype(getActivity()) == -1){
                        return;
                    }
                    // A tap on the footer gives position list_info.size(), so this guard stops it
                    // from reading past the list.
                    if (i < list_info.size()) {
                        // The detail activity receives the item through these extra keys, spelled
                        // as they stand.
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
     * Fetches the page at offset num and appends it, updating the footer text to say whether more
     * remain.
     */
    private void getNewData(){
        RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.CATEGORY_INFO + WebBean.LINK_TAG + secret_key);
        params.addBodyParameter("n", "" + num);
        params.addBodyParameter("c", "时尚");
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<InfoBean> infoBeen = ParseInfo.parseAllInfo(result);
                String error = ParseError.parseErrorString(result);
                // Only a non-empty page is appended. On an empty or null page num stays advanced,
                // so the next scroll asks for a later offset.
                if (infoBeen != null && infoBeen.size() > 0){
                    list_info.addAll(infoBeen);
                    addAdapter();
                    footText.setText("上拉加载更多!");
                }else {
                    footText.setText("没有更多数据了!");
                }
                // An "error" from ParseError forces the no-more text, even after an append above.
                if (error.equals("error")){
                    footText.setText("没有更多数据了!");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls back the increment so the failed page is requested again on the next
                // scroll.
                num = num - 20;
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
     * Requests the page at offset num, which is 0 on every call path, and replaces the list
     * contents with the result.
     */
    private void getData() {
        RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.CATEGORY_INFO + WebBean.LINK_TAG + secret_key);
        params.addBodyParameter("n", "" + num);
        params.addBodyParameter("c", "时尚");
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<InfoBean> infoBeen = ParseInfo.parseAllInfo(result);
                // A reply with no list is handled as a failed request.
                if (infoBeen == null){
                    onError(null, false);
                    return;
                }
                // Refilling the same list object keeps the adapter's reference valid.
                list_info.clear();
                list_info.addAll(infoBeen);
                fashion_lv.setClickable(true);
                addAdapter();
                // The refresh spinner is stopped here and in onError.
                fashion_swipe.setRefreshing(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                fashion_swipe.setRefreshing(false);
                // Skipped when the fragment is detached and getActivity returns null.
                if (getActivity() != null) Toast.makeText(getActivity(),"请检查网络连接",Toast.LENGTH_SHORT).show();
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
     * The first call for each new list view creates and attaches the adapter over list_info; later
     * calls only notify it of changes made to that same list.
     */
    private void addAdapter(){
        // A new adapter is made only if the field is empty or this fashion_lv has none yet; after
        // setAdapter, getAdapter stays non-null despite the footer wrapper.
        if (adapter == null || fashion_lv.getAdapter() == null){
            adapter = new NewestLVAdapter(getActivity(), list_info);
            fashion_lv.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    private void pretendLoad(){
    }

    @Override
    public void onClick(View view) {
        // dealView registers only the no-network image with this listener.
        switch (view.getId()){
            case R.id.fashion_noNetWork:
                // While still offline, a tap only warns. Otherwise it shows the list again, resets
                // num and repeats the key check from onCreateView.
                if (NetWork.GetNetype(getActivity()) == -1){
                    Toast.makeText(getActivity(),"请检查网络连接",Toast.LENGTH_SHORT).show();
                }else {
                    fashion_noNetWork.setVisibility(View.GONE);
                    fashion_lv.setVisibility(View.VISIBLE);
                    fashion_swipe.setVisibility(View.VISIBLE);
                    footView.setVisibility(View.VISIBLE);
                    num = 0;
                    if (secret_key != null) {
                        getData();
                    } else {
                        getSecretKey();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
	    // Skips shutdown when the executor is already shut down.
	    if (servicePool != null && !servicePool.isShutdown()){
		    servicePool.shutdown();
	    }
        if (handler != null){
            // Clears any queued key message so getData is not started after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
