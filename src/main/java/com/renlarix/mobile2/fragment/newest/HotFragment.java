/*
 * Shows a list of articles under a header carousel of focus pictures. Loading runs in a fixed
 * chain: get a key if none is stored, fetch the focus items on a worker thread, build the header
 * on the main thread, then fetch the first page of the list over HTTP. Worker tasks reach the UI
 * only by posting codes to the handler, which applies each result. The flags isMoved, isMoveTag
 * and time are shared between the touch listener, the worker loops and the broadcast receiver, and
 * together they start, pause and stop the carousel. Pull to refresh, scrolling to the bottom and
 * the no-network image feed back into the same chain.
 */
package com.renlarix.mobile2.fragment.newest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renlarix.mobile2.InfoDetailActivity;
import com.renlarix.mobile2.MainActivity;
import com.renlarix.mobile2.R;
import com.renlarix.mobile2.adapter.NewestLVAdapter;
import com.renlarix.mobile2.adapter.TitlePagerAdapter;
import com.renlarix.mobile2.bean.ConstantBean;
import com.renlarix.mobile2.bean.InfoBean;
import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.parse.ParseInfo;
import com.renlarix.mobile2.parse.ParseKey;
import com.renlarix.mobile2.utils.AnimList;
import com.renlarix.mobile2.utils.HttpUtils;
import com.renlarix.mobile2.utils.NetWork;
import com.renlarix.mobile2.utils.SecretKey;
import com.renlarix.mobile2.view.MyImageView;
import com.renlarix.mobile2.view.MySwipe;

import ext.navigator.ScaleCircleNavigator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 这是图片大图，及最新fragment
 */
public class HotFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the one shared instance given out by getInstance; onDestroy clears it so that the next
     * call builds a new fragment.
     */
    private static HotFragment hotFragment;
    private ViewPager pager;
    private TitlePagerAdapter pagerAdapter;
    /**
     * Appended to every request URL; replaced whenever the key request posts GET_KEY_FROM_WEB to
     * the handler.
     */
    private String secret_key = "";
    private View view;
    private ListView listView;
    private NewestLVAdapter adapter;
    private MySwipe swipeRefreshLayout;
    private TextView pager_text, footText;
    /**
     * list_focus feeds the carousel and list_common feeds the list view; both are created in
     * dealView and refilled in place, so the adapters keep pointing at the same lists.
     */
    private List<InfoBean> list_focus, list_common;
    private View headerView, footView, emptyView;
    /**
     * Runs parallel to list_focus: the image at index i shows the picture of focus item i.
     */
    private List<ImageView> list_image;
    /**
     * Paging offset sent as "n". It starts at 0, goes up 20 for each bottom scroll and goes back
     * to 0 on refresh or retry.
     */
    private int num = 0;
    /**
     * Length of the carousel pause after a touch, in milliseconds; reset to 6000 when the pause
     * ends.
     */
    private int time = 6000;
    /**
     * Set to 1 until the first list load starts the carousel, then set to 2 so it is not started
     * twice.
     */
    public int first = 1;
    /**
     * True while the last row (the footer) is on screen; set by onScroll and read when scrolling
     * stops.
     */
    private boolean isLast = false;
    private boolean isMoved = true;//默认是轮播图会自动移动的
    private boolean isMoveTag = true;   //当开启线程时就不能再开了。
    private MyReceiver myReceiver; //接收广播，停止轮播线程。
    private MagicIndicator magicIndicator;
    private ImageView hot_noNetWork;
    private ExecutorService cachedThreadPool;
    private String TAG = "TAG";


    private int[] images = {R.drawable.radish_one, R.drawable.radish_two, R.drawable.radish_three, R.drawable.radish_four,
            R.drawable.radish_five, R.drawable.radish_six, R.drawable.radish_seven, R.drawable.radish_eight,
            R.drawable.radish_nine, R.drawable.radish_ten};
    /**
     * Built without a looper argument, so it runs on the thread that creates the fragment. Each
     * case applies the result of a worker task or HTTP callback to the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ConstantBean.GET_KEY_FROM_WEB:   //得到密钥
                    secret_key = (String) msg.obj;
                    getFocusData();
                    break;
                case ConstantBean.GET_NEWEST_DATA:
                    // Both lists are cleared before initView adds one new image per focus item, so
                    // list_image and list_focus keep the same size and order.
                    list_image.clear();
                    list_focus.clear();
                    list_focus.addAll((Collection<? extends InfoBean>) msg.obj);
                    initView();
                    for (int i = 0; i < list_focus.size(); i++) {
                        // Needs the images made in initView just before, because index i of
                        // list_focus is loaded into index i of list_image.
                        Glide.with(getActivity()).load(list_focus.get(i).getNpic()).override(365, 208).fitCenter().into(list_image.get(i));
                    }
                    getCommonData();
                    break;
                case ConstantBean.ALWAYS_MOVE:
                    if (isMoved) {
                        // One step forward per tick from the ALWAYS_MOVE loop; when isMoved is
                        // false the pager stays on its current page.
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    } else {
                        pager.setCurrentItem(pager.getCurrentItem());
                    }
                    break;
                case ConstantBean.SUSPEND_ALWAYS_MOVE:
                    // The pause has ended: the length goes back to 6000, the loop starts again,
                    // and isMoveTag is reopened so that a later touch can schedule another pause.
                    time = 6000;
                    isMoved = true;
                    Log.d(TAG, "addAdapter: 这是暂停部分");
                    alwaysMove();
                    isMoveTag = true;
                    break;

                case ConstantBean.NO_NETWORK_REFRESH:
                    Log.d(TAG, "没网刷新3: ");
                    // Shared end point for a refresh with no network and for a failed list
                    // request: the spinner stops and a toast is shown only while the fragment is
                    // attached.
                    swipeRefreshLayout.setRefreshing(false);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "当前没有网络，或者网络状况不好！", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private void getCommonData() {
        // Fetches the page at offset num and replaces list_common. It is called only after the
        // focus items arrive, so the list always loads after the header.
        RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.CATEGORY_INFO + WebBean.LINK_TAG + secret_key);
        params.addBodyParameter("n", num + "");  //范围
        Log.d(TAG, "getCommonData: " + num);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Replaces the list rather than appending, because refresh and retry reset num to
                // 0 before coming here. A reply with no list goes the way of a failed request.
                List<InfoBean> list = ParseInfo.parseAllInfo(result);
                if (list == null) {
                    onError(null, false);
                    return;
                }
                list_common.clear();
                list_common.addAll(list);
                listView.setClickable(true);
                addAdapter();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Stops the spinner and tells of the failure, as the no-network refresh does.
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
     * Builds the whole header and wires the listeners for the current focus items. It runs again
     * on each focus load, so the listeners are set again and pager listeners are added each time.
     */
    private void initView() {
        ScaleCircleNavigator scaleCircleNavigator = new ScaleCircleNavigator(getActivity());
        scaleCircleNavigator.setCircleCount(list_focus.size());
        scaleCircleNavigator.setNormalCircleColor(Color.parseColor("#89898a"));
        scaleCircleNavigator.setSelectedCircleColor(Color.parseColor("#ffffff"));
        scaleCircleNavigator.setCircleClickListener(new ScaleCircleNavigator.OnCircleClickListener() {
            @Override
            public void onClick(int index) {
            }
        });
        magicIndicator.setNavigator(scaleCircleNavigator);
        ViewPagerHelper.myBind(magicIndicator, pager, list_focus.size());

        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "刷新方式: ");
                // A result of -1 means no network. The refresh then only shows a delayed stop of
                // the spinner; otherwise the whole chain restarts from the focus request with num
                // back at 0.
                if(NetWork.GetNetype(getActivity())==-1){
                    pretendLoad();
                    Log.d(TAG, "没网刷新1: ");
                }else {
                    num = 0;
                    getFocusData();
                    System.gc();
                }
            }
        });

        //list的item的点击消息
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {  //点击了条目项
                // Position 0 is the header view, so row p maps to list_common[p - 1]. For example,
                // p = 1 opens item 0, and the footer at size + 1 is rejected by the upper bound.
                // Items with an empty nid are ignored.
                if (position > 0 && position <= list_common.size()) {
                    if (list_common.get(position - 1).getNid().length() > 0) {
                        Intent intent = new Intent(getActivity(), InfoDetailActivity.class);   //后台查找到东西之后再把它传到intent中
                        intent.putExtra("nid", list_common.get(position - 1).getNid());
                        intent.putExtra("nname", list_common.get(position - 1).getNname());
                        intent.putExtra("naddtime", list_common.get(position - 1).getNaddtime());
                        intent.putExtra("nsconttent", list_common.get(position - 1).getNscontent());
                        intent.putExtra("nauthor", list_common.get(position - 1).getNauthor());
                        intent.putExtra("npic", list_common.get(position - 1).getNpic());
                        intent.putExtra("nzan", list_common.get(position - 1).getNzan());
                        intent.putExtra("nre", list_common.get(position - 1).getNre());
                        // Started for a result, so onActivityResult runs when the detail screen
                        // returns.
                        startActivityForResult(intent, 404);
                    }
                }
            }
        });


        //给图片添加点击，和触屏监听方法。
        for (int i = 0; i < list_focus.size(); i++) {
            // Each image keeps its index as a tag, so a click opens the matching focus item
            // through startActivity(int).
            final MyImageView imageView = new MyImageView(getActivity());
            imageView.setMyTag(i);
            imageView.setImageResource(R.mipmap.all_default);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = imageView.getMyTag();
                    startActivity(tag);
                }
            });
            list_image.add(imageView);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:  //按下不松，就不让它继续滑动。
                            // On the first touch, time goes from 6000 to 7500 and the loop is
                            // stopped. Exactly one pause task is scheduled, and it reads the new
                            // 7500. Further touches during the pause find time at or above 7000
                            // and change nothing. Returning false lets the click listener still
                            // fire.
                            if (time < 7000) {
                                time = time + 1500;
                                isMoved = false;
                                if (isMoveTag) {   //这样判断才不用多次自动启动线程。
                                    isMoveTag = false;
                                    threadPool(ConstantBean.SUSPEND_ALWAYS_MOVE);
                                }
                            }
                            break;
                    }
                    return false;
                }
            });
        }

        //切换图片时更新标题。
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                if (list_focus != null && list_focus.size() > 0) {
                    // The pager index runs past the item count, so it is reduced modulo the count.
                    // For example, with 5 items, page 503 shows the title of item 3.
                    pager_text.setText(list_focus.get(position % list_focus.size()).getNname());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        //这是滑动到底，加载更多文章。
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Asks for the next 20 items once scrolling stops with the footer visible. Each
                // stop at the bottom moves num forward, so for example 0 becomes 20 and the
                // request sends n=20.
                if (isLast && scrollState == SCROLL_STATE_IDLE) {
                    num = num + 20;
                    getNewData();
                    if (num >= 80) {
                        System.gc();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True only when the last visible position equals the total count minus one, which
                // includes the header and footer rows.
                isLast = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });

        // The pager adapter is created once and keeps the list_image list; later focus loads only
        // notify it, which works because that list is refilled in place.
        if (pagerAdapter == null || pager.getAdapter() == null) {
            pagerAdapter = new TitlePagerAdapter(list_image);
            pager.setAdapter(pagerAdapter);
            // Starts far from index 0, so the pager can also be swiped backwards from the start.
            pager.setCurrentItem(500);   //这是图片的被调用的方法一开始就先把图片加载好。
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike getCommonData, this appends to list_common, and it uses the offset num that the
     * scroll listener has already moved forward.
     */
    private void getNewData() {
        RequestParams params = new RequestParams(WebBean.PREFIX + WebBean.CATEGORY_INFO + WebBean.LINK_TAG + secret_key);
        params.addBodyParameter("n", num + "");  //范围

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: 2222" + result);
                List<InfoBean> infoBeen = ParseInfo.parseAllInfo(result);
                // A null or empty page is taken as the end of the data. The footer text changes,
                // but num stays advanced.
                if (infoBeen != null && infoBeen.size() > 0) {
                    list_common.addAll(infoBeen);
                    Log.d(TAG, "onSuccess: " + list_common.size());
                    addAdapter();
                } else {
                    footText.setText("没有更多数据了!");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoes the step made by the scroll listener, so that the next bottom scroll asks
                // for the same page again.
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
     * Creates the list adapter over list_common when there is none, or when the list view has lost
     * it; otherwise it only notifies the adapter.
     */
    private void addAdapter() {
        if (adapter == null || listView.getAdapter() == null) {
            adapter = new NewestLVAdapter(getActivity(), list_common);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The carousel is started only once, after the first successful list load. Later loads
        // only refresh the adapter, or set a new one on a new list view.
        if (first == 1) {
            Log.d(TAG, "addAdapter: 这是适配器");
            alwaysMove();
            first = 2;
        }
    }

    /**
     * 调用开启线程，就是这里会自动轮播
     */
    private void alwaysMove() {
        threadPool(ConstantBean.ALWAYS_MOVE);  //定时发消息，实现定时滑动viewpager。
    }

    /**
     * Opens the focus item at the given image index with the same extras as a list row. Items with
     * an empty nid are ignored, and no result is requested here.
     */
    private void startActivity(int tag) {
        if (list_focus.get(tag).getNid().length() > 0) {
            Intent intent = new Intent(getActivity(), InfoDetailActivity.class);
            //后台查找到东西之后再把它传到intent中
            intent.putExtra("nid", list_focus.get(tag).getNid());
            intent.putExtra("nname", list_focus.get(tag).getNname());
            intent.putExtra("naddtime", list_focus.get(tag).getNaddtime());
            intent.putExtra("nsconttent", list_focus.get(tag).getNscontent());
            intent.putExtra("nauthor", list_focus.get(tag).getNauthor());
            intent.putExtra("npic", list_focus.get(tag).getNpic());
            intent.putExtra("nzan", list_focus.get(tag).getNzan());
            intent.putExtra("nre", list_focus.get(tag).getNre());
            startActivity(intent);
        }
    }

    /**
     * Simulates a short load: a worker waits 2500 ms and then posts NO_NETWORK_REFRESH.
     */
    private void pretendLoad(){
        threadPool(ConstantBean.NO_NETWORK_REFRESH);
    }
    /**
     * Lazy singleton, synchronized so that two callers cannot each create an instance.
     */
    public static synchronized HotFragment getInstance() {
        if (hotFragment == null) {
            hotFragment = new HotFragment();
        }
        return hotFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The order matters here: the header must be inflated before changeWidthAndHeight and
        // dealView look up views inside it, and the thread pool must exist before any fetch is
        // queued.
        view = inflater.inflate(R.layout.fragment_newest_news, container, false);

        headerView = inflater.inflate(R.layout.newest_rv_header, null);
        footView = inflater.inflate(R.layout.newest_rv_footer, null);
        emptyView = view.findViewById(R.id.newest_empty_view);
        AnimList.frameBitmap(getResources(), images, (ImageView) emptyView);
        secret_key = SecretKey.getSecretKey(getActivity());
        changeWidthAndHeight();
        dealView();

        cachedThreadPool = Executors.newCachedThreadPool();
        Log.d(TAG, "onCreateView: " + NetWork.GetNetype(getActivity()));
        // With no network nothing is fetched and only the retry image shows; a stored key skips
        // the key request.
        if (NetWork.GetNetype(getActivity()) == -1) {
            noNetWork();
        } else {
            hot_noNetWork.setVisibility(View.GONE);
            if (secret_key != null) {
                getFocusData();  //加载最新的东西,由于是异步加载，所以图片加载需要先写出来
            } else {
                getSecretKey(); //如果密钥没有，那么就先得到密钥
            }
        }
        return view;
    }

    private void getSecretKey() {
        threadPool(ConstantBean.GET_KEY_FROM_WEB);
    }

    private void getFocusData() {

        threadPool(ConstantBean.GET_HOT_FOCUS_DATA);
    }

    /**
     * Hides the list, the refresh layout and the header; onClick restores them when the retry
     * succeeds.
     */
    private void noNetWork() {  //这是如果请求不到密钥，或者没有网络的错误页面，然后清理所有ui，然后再进行添加
        hot_noNetWork.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
    }

    /**
     * Looks up every view and creates the three lists. It must run before any fetch, because the
     * handler and callbacks use these fields.
     */
    private void dealView() {
        hot_noNetWork = (ImageView) view.findViewById(R.id.hot_noNetWork);
        hot_noNetWork.setOnClickListener(this);

        swipeRefreshLayout = (MySwipe) view.findViewById(R.id.swipe_two);
        listView = (ListView) view.findViewById(R.id.newest_lv);
        pager = (ViewPager) headerView.findViewById(R.id.newest_viewPager);
        pager_text = (TextView) headerView.findViewById(R.id.newest_pager_text);
        magicIndicator = (MagicIndicator) headerView.findViewById(R.id.magic_indicator_focus_pager);
        footText = (TextView) footView.findViewById(R.id.newest_bar);

        list_focus = new ArrayList<>();
        list_common = new ArrayList<>();
        list_image = new ArrayList<>();

        // The header and footer are added to the list as rows, which shifts the row positions
        // handled in the item click listener.
        listView.addHeaderView(headerView);
        listView.addFooterView(footView);
        listView.setEmptyView(emptyView);

        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("close.thread");   //这行代码是为了防止回退退出本fragment后，线程仍在执行
        // Registered on the activity; onDestroy unregisters it on the same activity.
        getActivity().registerReceiver(myReceiver, filter);
    }

    /**
     * Runs one background job per call, chosen by the message code. Results go back only through
     * the handler, which also applies them to the views.
     */
    private void threadPool(final int index) {
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (index == ConstantBean.GET_HOT_FOCUS_DATA) {
                    String string = HttpUtils.getString(WebBean.PREFIX + WebBean.FOCUS_INFO + WebBean.LINK_TAG + secret_key);
                    List<InfoBean> list = ParseInfo.parseAllInfo(string);
                    // A null or empty focus list is taken as a stale key. A new key is requested,
                    // and the handler then asks for focus data again, so this repeats for as long
                    // as the reply stays empty.
                    if (list != null && list.size() > 0) {
                        Message message = Message.obtain();
                        message.obj = list;
                        message.what = ConstantBean.GET_NEWEST_DATA;
                        handler.sendMessage(message);
                    } else {    //如果密钥过期，则再次获取密钥，然后继续请求。
                        getSecretKey();
                    }
                } else if (index == ConstantBean.GET_KEY_FROM_WEB) {  //请求密钥
                    String content = HttpUtils.getString(WebBean.PREFIX + WebBean.INTERFACE_SECRET_KEY);
                    String secretKey = ParseKey.parseSecretKey(content);
                    // If no key can be parsed, nothing is posted and the chain stops there.
                    if (secretKey != null) {
                        Message message = Message.obtain();
                        message.obj = secretKey;
                        message.what = ConstantBean.GET_KEY_FROM_WEB;
                        handler.sendMessage(message);
                    }
                } else if (index == ConstantBean.SUSPEND_ALWAYS_MOVE) { //这里是为了第一次暂停时间增长
                    try {
                        // Reads time when the sleep starts; the touch listener has already raised
                        // it, so the pause lasts 7500 ms.
                        Thread.sleep(time);
                        handler.sendEmptyMessage(ConstantBean.SUSPEND_ALWAYS_MOVE);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (index == ConstantBean.ALWAYS_MOVE) {
                    // This loop posts one page advance every 3400 ms for as long as isMoved stays
                    // true. A touch, the "close.thread" broadcast or onDestroy sets it false, and the
                    // loop ends after its current sleep.
                    while (isMoved) { //手指没有按着的情况下，就让它定时时间去轮播。
                        try {
                            Thread.sleep(3400);
                            Message message = Message.obtain();
                            message.what = ConstantBean.ALWAYS_MOVE;
                            handler.sendMessage(message);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }else if (index == ConstantBean.NO_NETWORK_REFRESH) { //这里是没网刷新的效果
                    try {
                        // The delay keeps the refresh spinner visible before it is stopped.
                        Thread.sleep(2500);
                        handler.sendEmptyMessage(ConstantBean.NO_NETWORK_REFRESH);
                        Log.d(TAG, "没网刷新2: ");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * 调整加载页面的高宽与viewPager同步。
     */
    private void changeWidthAndHeight() {
        //动态给TopFocus 宽高付值
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        RelativeLayout change_rela = (RelativeLayout) headerView.findViewById(R.id.change_rela);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Keeps a 16:9 header. For example, a width of 1080 px gives 1080 * 9 / 16 = 607 px with
        // integer division.
        params.height = width * 9 / 16;
        change_rela.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hot_noNetWork:
                // Retry from the no-network image. It shows the list again, restarts paging at 0
                // and reloads focus data with the current key.
                if (NetWork.GetNetype(getActivity()) != -1) {
                    hot_noNetWork.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    headerView.setVisibility(View.VISIBLE);
                    footView.setVisibility(View.VISIBLE);
                    num = 0;
                    getFocusData();
                } else {
                    Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 为了关闭handler，和避免内训溢出
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the carousel loop through isMoved, drops queued messages, clears the singleton and
        // shuts down the pool so it takes no new tasks.
        getActivity().unregisterReceiver(myReceiver);
        handler.removeCallbacksAndMessages(null);
        hotFragment = null;
        isMoved = false;
        if (cachedThreadPool != null) {
            if (!cachedThreadPool.isShutdown()) {
                cachedThreadPool.shutdown();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after any result, including from the detail screen opened by a list row.
        MainActivity.reStartUp();
    }

    /**
     * 为了在关闭时，停止ViewPager的自动播放
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "close.thread" broadcast ends the ALWAYS_MOVE loop after its current sleep; a
            // later touch pause can turn it back on.
            isMoved = false;
        }
    }


}
