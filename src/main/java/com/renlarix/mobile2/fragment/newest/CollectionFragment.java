/*
 * Shows a paged list of info items for one fixed category, which is fetched by POST to an address
 * that ends in a secret key. On creation it shows a no-network image when offline. Otherwise it
 * loads with the stored key, or first fetches a key on the thread pool, and handler brings that
 * key back to call getData. getData replaces list_info with the page at offset num. When scrolling
 * stops at the bottom, num moves forward 20 and getNewData appends the next page. The same
 * list_info object is shared with the adapter, and tapping a row opens InfoDetailActivity with
 * that item's fields.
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

public class CollectionFragment extends Fragment implements View.OnClickListener{

    private View view;
    private ListView collection_lv;                        //显示listView
    private NewestLVAdapter adapter;                       //最新选项的适配器
    private List<InfoBean> list_info;                      //数据列表
    private Intent intent;                                 //界面跳转利器
    private SwipeRefreshLayout collection_swipe;           //下拉菜单
    private View footView;                                 //底部View
    private TextView footText;                             //显示文本
    /**
     * Set by onScroll on every scroll. It is true when the last visible row is the last row of the
     * list, and that row can be the footer.
     */
    private boolean isLast;                                //标记是否为最后一页了
    /**
     * The offset sent as body parameter n. It goes up by 20 for each page loaded by scrolling and
     * is reset to 0 on refresh or retry. After two scroll loads it is 40.
     */
    private int num = 0;                                   //传值用
    private View collection_empty_view;                    //空布局

    private ImageView collection_noNetWork;                //没有网络
    private ExecutorService servicePool;                   //线程池

    /**
     * The one shared instance that getInstance returns. Callers using getInstance always get the
     * same object.
     */
    private static CollectionFragment collectionFragment;  //单例

    //单例模式
    public synchronized static CollectionFragment getInstance()
    {
        // Synchronized, so two threads calling at once cannot each create an instance.
        if (collectionFragment == null)
            collectionFragment = new CollectionFragment();
        return collectionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_collection,container,false);
        // The key kept on the device. If it is null, a key is fetched from the web before any data
        // request.
        secret_key = SecretKey.getSecretKey(getActivity());             //获取密钥
        // Inflated before dealView, because dealView adds this footer to the list view.
        footView = inflater.inflate(R.layout.newest_rv_footer, null);
        footText = (TextView)footView.findViewById(R.id.newest_bar);
        dealView();
        // Must be set before getSecretKey can run, since threadPool submits to servicePool.
        servicePool = MyThreadPool.getInstance();                       //初始化线程池
        // A result of -1 from GetNetype is treated as offline everywhere in this class.
        if (NetWork.GetNetype(getActivity()) == -1) {                   //判断是否有网
            noNetWork();
            footView.setVisibility(View.VISIBLE);
        }
        else {
            collection_noNetWork.setVisibility(View.GONE);
            if (secret_key != null)                                     //设置密钥
                getData();
            else
                getSecretKey();
        }
        return view;
    }

    /**
     * The no-argument Handler runs handleMessage on the looper of the thread that builds the
     * fragment. That moves the key from the pool thread to where getData and its callbacks touch
     * the views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case ConstantBean.GET_KEY_FROM_WEB:
                    secret_key = (String) msg.obj;
                    getData();                     //获取密钥后立即获取数据
                    break;
            }
        }
    };

    //线程池
    private void threadPool(final int index) {
        servicePool.execute(new Runnable() {
            @Override
            public void run() {
                // Only this index does any work, and any other index submits a task that does
                // nothing.
                if (index == ConstantBean.GET_KEY_FROM_WEB) {      //暂时只用到密钥
                    String data = HttpUtils.getString(WebBean.PREFIX + WebBean.INTERFACE_SECRET_KEY);
                    String secretKey = ParseKey.parseSecretKey(data);                      //获取密钥
                    // If no key can be parsed, no message is sent, so getData is not called and
                    // the list stays empty.
                    if (null != secretKey) {
                        Message message = Message.obtain();
                        message.obj = secretKey;
                        message.what = ConstantBean.GET_KEY_FROM_WEB;
                        handler.sendMessage(message);
                    }
                }
            }
        });
    }

    private void getSecretKey()
    {
        threadPool(ConstantBean.GET_KEY_FROM_WEB);
    }

    /**
     * Appended to every request address. It is replaced from SecretKey in onCreateView or by a
     * handler message.
     */
    private String secret_key = "";
    private void noNetWork()
    {
        collection_noNetWork.setVisibility(View.VISIBLE);
        collection_lv.setVisibility(View.GONE);
        collection_swipe.setVisibility(View.GONE);
    }

    private void dealView() {
        collection_noNetWork = (ImageView)view.findViewById(R.id.collection_noNetWork);
        collection_noNetWork.setOnClickListener(this);
        intent = new Intent(getActivity(), InfoDetailActivity.class);
        list_info = new ArrayList<>();

        collection_swipe = (SwipeRefreshLayout)view.findViewById(R.id.collection_swipe);
        collection_lv = (ListView)view.findViewById(R.id.collection_lv);
        collection_empty_view = view.findViewById(R.id.collection_empty_view);
        // Runs the images frames on the empty view, which setEmptyView shows while the adapter has
        // no rows.
        AnimList.frameBitmap(getResources(), images, (ImageView) collection_empty_view); //帧动画
        collection_lv.setEmptyView(collection_empty_view);
        // Added before any adapter is set, which ListView requires on older platform versions.
        collection_lv.addFooterView(footView);
        collection_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh while offline goes to pretendLoad and sends no request.
                if (NetWork.GetNetype(getActivity()) == -1)
                    pretendLoad();
                else {
                    footView.setVisibility(View.VISIBLE);
                    // Resetting num makes getData fetch the first page again and replace the whole
                    // list.
                    num = 0;                                           //重置标志位
                    getData();
                    System.gc();
                }
            }
        });

        collection_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Loads the next page only when scrolling comes to rest while the last row is in
                // view.
                if (isLast && i == SCROLL_STATE_IDLE){
                    // For example, num goes 0 to 20 on the first bottom stop and 20 to 40 on the
                    // next, and each value is sent as n.
                    num = num+20;
                    getNewData();
                    if (num >= 80)
                        System.gc();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The three values are the first visible position, the visible count and the total
                // count, and the total includes the footer. For example, 15 + 6 == 21 gives true.
                isLast = (i + i1 == i2);
            }
        });

        collection_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The footer has a position equal to list_info.size(), so the second check makes a
                // tap on the footer do nothing.
                if (NetWork.GetNetype(getActivity()) != -1 && i < list_info.size()) {
                    intent.putExtra("nid", list_info.get(i).getNid());
                    intent.putExtra("nname", list_info.get(i).getNname());
                    intent.putExtra("naddtime", list_info.get(i).getNaddtime());
                    intent.putExtra("nsconttent", list_info.get(i).getNscontent());
                    intent.putExtra("nauthor", list_info.get(i).getNauthor());
                    intent.putExtra("npic", list_info.get(i).getNpic());
                    intent.putExtra("nzan",list_info.get(i).getNzan());
                    intent.putExtra("nre", list_info.get(i).getNre());
                    startActivity(intent);
                }
            }
        });
    }


    private void getNewData()
    {
        // Builds the same address as getData, and sends the offset n with the fixed category c.
        RequestParams params = new RequestParams(WebBean.PREFIX+WebBean.CATEGORY_INFO+WebBean.LINK_TAG+secret_key);
        params.addBodyParameter("n", ""+num);
        params.addBodyParameter("c","收藏鉴赏");
        x.http().request(HttpMethod.POST,params,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                List<InfoBean> list = ParseInfo.parseAllInfo(s);
                String str = ParseError.parseErrorString(s);          //获取内容
                // A non-empty page is appended to the shared list. An empty or null page only
                // changes the footer text.
                if (list != null && list.size() >0) {
                    list_info.addAll(list);
                    addAdapter();
                    footText.setText("上拉加载更多!");
                }else
                    footText.setText("没有更多数据了!");
                // An error reply also sets the footer text to the no-more-data message, even if a
                // page was appended.
                if (str.equals("error"))                           //判断是否错误
                    footText.setText("没有更多数据了!");
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Steps num back so the next bottom stop asks for the same offset again. For
                // example, a failed request for 40 sets num to 20, and the next stop requests 40
                // again.
                num = num-20;
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void getData()
    {
        RequestParams params = new RequestParams(WebBean.PREFIX+WebBean.CATEGORY_INFO+WebBean.LINK_TAG+secret_key);
        params.addBodyParameter("n", ""+num);
        params.addBodyParameter("c","收藏鉴赏");
        x.http().request(HttpMethod.POST,params,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Replaces the list with page num, normally 0, used for the first load and for
                // refresh. A reply with no list goes the way of a failed request.
                List<InfoBean> list = ParseInfo.parseAllInfo(s);
                if (list == null) {
                    onError(null, false);
                    return;
                }
                // The list is cleared and refilled in place rather than replaced, so the adapter
                // keeps the same object.
                list_info.clear();
                list_info.addAll(list);
                collection_lv.setClickable(true);
                addAdapter();
                // The refresh spinner is stopped here and in onError.
                collection_swipe.setRefreshing(false);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                collection_swipe.setRefreshing(false);
                // The reply can arrive after the fragment is detached, and then getActivity
                // returns null, so the toast is skipped.
                if (getActivity() != null) Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void addAdapter()
    {
        // The adapter holds list_info itself, one for each new list view. Later loads must mutate
        // that same list, using clear and addAll, then notify.
        if (null == adapter || null == collection_lv.getAdapter()) {
            // A new adapter is also built when the list view has lost its adapter, even though the
            // field is still set.
            adapter = new NewestLVAdapter(getActivity(), list_info);
            collection_lv.setAdapter(adapter);
        }
        else
            adapter.notifyDataSetChanged();
    }

    //模仿加载没有数据
    private void pretendLoad()
    {

    }

    /**
     * The frames for the animation on the empty view, in play order.
     */
    private int[] images = {R.drawable.radish_one,R.drawable.radish_two,R.drawable.radish_three,R.drawable.radish_four,
            R.drawable.radish_five,R.drawable.radish_six,R.drawable.radish_seven,R.drawable.radish_eight,
            R.drawable.radish_nine,R.drawable.radish_ten};

    //错误提示和检查网络都在这一块
    @Override
    public void onClick(View view) {
        // Only the no-network image is registered with this listener.
        switch (view.getId())
        {
            case R.id.collection_noNetWork:
                if (NetWork.GetNetype(getActivity()) == -1)
                    Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
                else {
                    // Undoes noNetWork and shows the list again before loading from the first
                    // page.
                    collection_noNetWork.setVisibility(View.GONE);                   //不显示没有网络图标
                    collection_lv.setVisibility(View.VISIBLE);
                    collection_swipe.setVisibility(View.VISIBLE);
                    footView.setVisibility(View.VISIBLE);
                    num = 0;
                    if (secret_key != null)
                        getData();
                    else
                        getSecretKey();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pool from taking new tasks.
        if (servicePool != null && !servicePool.isShutdown()) {
            servicePool.shutdown();
        }
        if (handler != null){
            // Drops any key message still queued, so getData does not run after the fragment is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
