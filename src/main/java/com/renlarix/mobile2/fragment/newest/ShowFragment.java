/*
 * Shows the "展览" category as a pull-to-refresh list, loaded page by page with xUtils POST
 * requests, and opens a tapped item in InfoDetailActivity. onCreateView wires the views in
 * dealView, then loads the first page, or first fetches a secret key on a pool thread when none is
 * stored; the handler receives that key and starts getData. Pull-to-refresh and the retry image
 * reset num and call getData to replace list_info. The scroll listener raises num by 20 and calls
 * getNewData to append. The adapter, list_info and num are shared by all of these paths.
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

/**
 * 展览界面
 */
public class ShowFragment extends Fragment implements View.OnClickListener{

    /**
     * Cached instance from getInstance; because it outlives its views, num and adapter keep their
     * values when onCreateView runs again, while dealView recreates list_info.
     */
    private static ShowFragment showFragment;

    /**
     * Synchronized lazy creation; every call after the first returns the same object.
     */
    public static synchronized ShowFragment getInstance(){
        if(showFragment == null){
            showFragment = new ShowFragment();
        }
        return showFragment;
    }

    private View view;

    /**
     * Appended to each request URL; onCreateView overwrites it with the stored key, and the
     * handler overwrites it with a fetched one.
     */
    private String secret_key = "";

    private ListView show_lv;

    /**
     * Shared by both loaders and the click handler: getData refills it, getNewData appends to it,
     * and clicks read it by position.
     */
    private List<InfoBean> list_info;

    /**
     * Page offset sent as "n": it starts at 0, grows by 20 per load-more and shrinks by 20 after a
     * failed one.
     */
    private int num = 0;

    private SwipeRefreshLayout show_swipe;

    private NewestLVAdapter adapter;

    /**
     * Set in onScroll and read when scrolling stops.
     */
    private boolean isLast;

    /**
     * Reused for every click, so the extras from one click are overwritten by the next.
     */
    private Intent intent;

    private ExecutorService servicePool;

    private String TAG = "TAG";

    private ImageView show_noNetWork;

    private View footView;

    private TextView footText;

    private View show_empty_view;

    /**
     * Drawable frames given to AnimList.frameBitmap for the empty view.
     */
    private int[] images = { R.drawable.radish_one, R.drawable.radish_two,
            R.drawable.radish_three, R.drawable.radish_four, R.drawable.radish_five,
            R.drawable.radish_six, R.drawable.radish_seven, R.drawable.radish_eight,
            R.drawable.radish_nine, R.drawable.radish_ten };

    /**
     * The no-argument constructor ties it to the looper of the thread that constructs the
     * fragment, so a key posted from a pool thread is handled there, and getData is started there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case ConstantBean.GET_KEY_FROM_WEB:
                    secret_key = (String) msg.obj;
                    getData();
                    break;
            }
        }
    };

    /**
     * Only GET_KEY_FROM_WEB has any work: it fetches and parses the key on a pool thread and posts
     * it to the handler. A null parse result posts nothing, so no load follows.
     */
    private void threadPool(final int index){

        servicePool.execute(new Runnable() {
            @Override
            public void run() {
                String text = "";
                if (index == ConstantBean.GET_KEY_FROM_WEB){
                    text = HttpUtils.getString(WebBean.PREFIX+WebBean.INTERFACE_SECRET_KEY);
                    String secretKey = ParseKey.parseSecretKey(text);
                    if (secretKey!=null){
                        Message message = Message.obtain();
                        message.obj = secretKey;
                        message.what = ConstantBean.GET_KEY_FROM_WEB;
                        handler.sendMessage(message);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_show, container, false);

        // A null result sends startup through the key fetch instead of a direct load.
        secret_key = SecretKey.getSecretKey(getActivity());

        // Must exist before dealView, which adds it as the list footer.
        footView = inflater.inflate(R.layout.newest_rv_footer,null);
        footText = (TextView) footView.findViewById(R.id.newest_bar);

        dealView();

        // Needed before getSecretKey, which submits its task to this pool.
        servicePool = MyThreadPool.getInstance();

        // A network type of -1 counts as offline everywhere in this class.
        if (NetWork.GetNetype(getActivity())==-1){
            //没有网络
            noNetWork();
            // An offline start hides the footer along with the list.
            footView.setVisibility(View.GONE);
        }else {
            //加载
            show_noNetWork.setVisibility(View.GONE);


            // With a key, the first page loads at once; without one, getData waits for the
            // handler.
            if (secret_key!=null){
                getData();
            }else {
                getSecretKey();
            }
        }
        return view;
    }

    private void getSecretKey(){
        threadPool(ConstantBean.GET_KEY_FROM_WEB);
    }

    /**
     * Leaves only the retry image visible; onClick undoes this once a network is back.
     */
    private void noNetWork(){
        show_noNetWork.setVisibility(View.VISIBLE);
        show_lv.setVisibility(View.GONE);
        show_swipe.setVisibility(View.GONE);
    }

    /**
     * Must run after inflation and before noNetWork or any load, since those use the fields set
     * here; each call also starts a fresh, empty list_info.
     */
    private void dealView(){
        show_noNetWork = (ImageView) view.findViewById(R.id.show_noNetWork);
        show_noNetWork.setOnClickListener(this);

        intent = new Intent(getActivity(), InfoDetailActivity.class);

        list_info = new ArrayList<>();

        show_swipe = (SwipeRefreshLayout) view.findViewById(R.id.show_swipe);

        show_lv = (ListView) view.findViewById(R.id.show_lv);

        show_empty_view = (View) view.findViewById(R.id.show_empty_view);

        AnimList.frameBitmap(getResources(), images,(ImageView) show_empty_view);
        // The empty view takes the list's place while the adapter is missing or empty.
        show_lv.setEmptyView(show_empty_view);

        // Added before the adapter; the footer sits at position list_info.size(), which the click
        // guard relies on.
        show_lv.addFooterView(footView);

        show_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetWork.GetNetype(getActivity())==-1){
                    pretendLoad();
                }else {
                    footView.setVisibility(View.VISIBLE);
                    // Back to offset 0, so a refresh reloads the first page and getData replaces
                    // the list.
                    num = 0;
                    getData();

                    System.gc();
                }
            }
        });

        //上拉加载更多
        show_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Fires once per stop with the last row in view, so a fling to the end sends a
                // single request.
                if (isLast && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    // After the first page, the first load-more sends n=20 and the next sends 40.
                    num +=20;
                    getNewData();

                    // Once the offset reaches 80, at the fourth load-more, each later load also
                    // requests a garbage collection.
                    if (num >= 80){
                        System.gc();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The total counts the footer: 15 items plus the footer make 16, so a first
                // visible row of 8 with 8 visible counts as last. A short list that fits on screen
                // counts as last from the start.
                isLast = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });

        show_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Offline taps are ignored.
                if (NetWork.GetNetype(getActivity())!=-1){
                    // Skips the footer row.
                    if (position < list_info.size()){
                        intent.putExtra("nid",list_info.get(position).getNid());
                        intent.putExtra("nname",list_info.get(position).getNname());
                        intent.putExtra("naddtime",list_info.get(position).getNaddtime());
                        intent.putExtra("nsconttent",list_info.get(position).getNscontent());
                        intent.putExtra("nauthor",list_info.get(position).getNauthor());
                        intent.putExtra("npic",list_info.get(position).getNpic());
                        intent.putExtra("nzan",list_info.get(position).getNzan());
                        intent.putExtra("nre",list_info.get(position).getNre());

                        startActivity(intent);
                    }
                }
            }
        });
    }


    /**
     * Appends the page at the current num. An empty or null page, or an "error" response, switches
     * the footer to the no-more-data text. A failed request lowers num back.
     */
    private void getNewData(){
        RequestParams params = new RequestParams(WebBean.PREFIX+WebBean.
                CATEGORY_INFO+WebBean.LINK_TAG+secret_key);
        // The offset and category go as POST form fields; the key is carried in the URL.
        params.addBodyParameter("n",num+"");
        params.addBodyParameter("c","展览");
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                List<InfoBean> infoBeen = ParseInfo.parseAllInfo(s);
                String error = ParseError.parseErrorString(s);
                // Only a non-empty page is appended; a null or empty page shows the end text.
                if (infoBeen != null && infoBeen.size() > 0){
                    list_info.addAll(infoBeen);
                    addAdapter();

                    footText.setText("上拉加载更多!");
                }else {
                    footText.setText("没有更多数据了!");
                }

                // Runs after the branch above, so an "error" reply overrides even a parsed page.
                if (error.equals("error")){
                    footText.setText("没有更多数据了!");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Rolls back the scroll listener's increment: a failed load at 60 leaves num at
                // 40, so the next attempt asks for 60 again.
                num -=20;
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
     * Fetches the page at num and replaces the list contents. The refresh spinner is stopped on
     * success and on failure; a reply with no list counts as a failure.
     */
    private void getData(){
        RequestParams params = new RequestParams(WebBean.PREFIX+WebBean.
                CATEGORY_INFO+WebBean.LINK_TAG+secret_key);
        params.addBodyParameter("n", num + "");
        params.addBodyParameter("c", "展览");
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                List<InfoBean> infoBeen = ParseInfo.parseAllInfo(s);
                if (infoBeen == null){
                    // A reply without a list goes through the error path, so the spinner still
                    // stops and the toast still shows.
                    onError(null, false);
                    return;
                }
                // Refills the same list object, so the adapter bound to it sees the new rows.
                list_info.clear();
                list_info.addAll(infoBeen);
                show_lv.setClickable(true);
                addAdapter();
                show_swipe.setRefreshing(false);

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                show_swipe.setRefreshing(false);
                // getActivity() returns null once the fragment is detached, and the toast is
                // skipped then.
                if (getActivity() != null) Toast.makeText(getActivity(),"请检查网络连接",
                        Toast.LENGTH_SHORT).show();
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
     * Creates and attaches the adapter on the first data for each new list view. After that it
     * only notifies, since the adapter holds list_info itself.
     */
    private void addAdapter(){
        // The adapter field survives a new view, but the new ListView starts without an adapter,
        // so the second test rebuilds and attaches one.
        if (adapter == null || show_lv.getAdapter() == null){
            adapter = new NewestLVAdapter(getActivity(),list_info);
            show_lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void pretendLoad(){
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.show_noNetWork:
                // An offline retry only shows a toast.
                if (NetWork.GetNetype(getActivity())==-1){
                    Toast.makeText(getActivity(),"请检查网络连接",
                            Toast.LENGTH_SHORT).show();
                }else {
                    // Undoes noNetWork and loads from offset 0, going through the key fetch if no
                    // key is held.
                    show_noNetWork.setVisibility(View.GONE);
                    show_lv.setVisibility(View.VISIBLE);
                    show_swipe.setVisibility(View.VISIBLE);
                    footView.setVisibility(View.VISIBLE);
                    num = 0;
                    if (secret_key!=null){
                        getData();
                    }else {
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
        // shutdown refuses new tasks but lets a key fetch that was already submitted run to
        // completion.
        if (!servicePool.isShutdown()){
            if (servicePool != null){
                servicePool.shutdown();
            }
        }
        if (handler != null){
            // Removes queued messages so that a key already delivered does not start getData after
            // destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
