/*
 * Robolectric tests for the seven news tabs, together with the static helpers other test classes
 * reuse. main() writes a seed file, made of stubs/apistub/seed.txt plus any extra lines, starts
 * ApiServer on it, and launches the app through Start. It then waits until the Hot list has loaded
 * or the no-network image shows. Gestures are built from MotionEvents dispatched straight to
 * views, and the app only advances inside host.settle, which await calls in 100 ms rounds. Results
 * are read from adapters (rows, names, footer) or by calling the server itself through api, which
 * takes a key of its own.
 */
package com.renlarix.mobile2;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renlarix.mobile2.bean.InfoBean;
import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.fragment.newest.HotFragment;
import com.sun.net.httpserver.HttpServer;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The seven news tabs, Hot's carousel and list, the category lists, paging, refresh and the no-network image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTabsTest {
    /**
     * Index i is the position of tab i in the strip; for tabs 1 to 6 it is also the category sent
     * as c= and the value each row's getNclass must have.
     */
    static final String[] TITLES = {"热门", "展览", "评论", "预告", "专访", "时尚", "收藏鉴赏"};
    /**
     * LISTS, SWIPES and IMAGES are parallel to TITLES, indexed by tab position.
     */
    static final int[] LISTS = {R.id.newest_lv, R.id.show_lv, R.id.comment_lv, R.id.trailer_lv, R.id.interview_lv,
            R.id.fashion_lv, R.id.collection_lv};
    static final int[] SWIPES = {R.id.swipe_two, R.id.show_swipe, R.id.comment_swipe, R.id.trailer_swipe, R.id.interview_swipe,
            R.id.fashion_swipe, R.id.collection_swipe};
    static final int[] IMAGES = {R.id.hot_noNetWork, R.id.show_noNetWork, R.id.comment_noNetWork, R.id.trailer_noNetWork,
            R.id.interview_noNetWork, R.id.fashion_noNetWork, R.id.collection_noNetWork};
    final Start host = new Start();

    @Before
    public void draw() {
        ShadowView.setUseRealDrawTraversals(true);  // windows are drawn each frame, as on a display
    }

    @After
    public void stop() {
        ShadowView.setUseRealDrawTraversals(false);
        host.server.stop();
    }

    /** The main screen on its News tab; extra seed lines go into the server's store first. */
    static MainActivity main(Start host, String... seed) throws Exception {
        // Set before launch, so the app already finds the value when it starts; start() then waits
        // for MainActivity.
        host.app.getSharedPreferences("isFirst", Context.MODE_PRIVATE).edit().putString("first", "firstComing").commit();
        List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("stubs/apistub/seed.txt"), StandardCharsets.UTF_8));
        lines.addAll(Arrays.asList(seed));
        // The stock seed file is left as it is: each test's extra lines go into a temporary copy,
        // and port 0 lets the server pick a free port.
        Path file = Files.createTempFile("seed", ".txt");
        Files.write(file, lines, StandardCharsets.UTF_8);
        host.server = ApiServer.start(0, file.toString());
        return start(host, host.server.prefix());
    }

    static MainActivity start(final Start host, String prefix) throws Exception {
        host.launch(prefix);
        // An offline start never loads the list, so the no-network image also ends the wait.
        await(host, () -> host.top() instanceof MainActivity && (loaded(host.top(), R.id.newest_lv) || shown(host.top(), R.id.hot_noNetWork)));
        return (MainActivity) host.top();
    }

    interface Check {
        /**
         * Allowed to throw, so a check can parse JSON or call the server while it polls.
         */
        boolean done() throws Exception;
    }

    /** Lets the app work until the check holds (at most ten seconds), so that slow machines only take longer. */
    static void await(Start host, Check check) throws Exception {
        // await does not fail when the check never holds; the assertion after it does. The extra
        // settle after success lets work that follows the change run, such as a toast or a
        // finished activity.
        for (int i = 0; i < 100 && !check.done(); i++) host.settle(100);
        host.settle(100);
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id) != null && screen.findViewById(id).isShown();
    }

    static boolean loaded(Activity screen, int list) {
        ListView view = (ListView) screen.findViewById(list);
        // A count of 0 or 1 does not count as loaded, so a list showing only a single item is
        // still waited on.
        return view != null && view.getAdapter() != null && view.getAdapter().getCount() > 1;
    }

    /** Logs in on the login screen with the code the server's SMS stand-in sent. */
    static void logIn(final Start host, final String phone) throws Exception {
        // String.valueOf turns a null code into "null", so the wait ends only when a code for this
        // phone appears or changes, and an older code is never typed.
        final String before = String.valueOf(ApiServer.lastSmsCode(phone));
        host.step("user_phone=" + phone);
        host.step("get_code_btn");
        await(host, () -> !before.equals(String.valueOf(ApiServer.lastSmsCode(phone))));
        host.step("msg_code=" + ApiServer.lastSmsCode(phone));
        host.step("register_btn");
        // Logging in finishes LoginActivity, so the wait ends when another screen is on top.
        await(host, () -> !(host.top() instanceof LoginActivity));
    }

    /** A call to the server as another phone would make it, with a key of its own. */
    static String api(ApiServer server, String call, String form) throws Exception {
        // The key is appended with "&", so call must already carry a query string.
        String key = new JSONObject(post(server.prefix() + "public/pass.php?k=YOUR_PASS_KEY&a=gp", "")).getJSONObject("content").getString("key");
        return post(server.prefix() + call + "&k=" + key, form);
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // The "\\A" delimiter reads the whole reply as one token; an empty reply makes next()
        // throw.
        return new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    static List<InfoBean> rows(ListView list) {
        List<InfoBean> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Items of other types, such as the Hot carousel header or a footer, are skipped; with
            // no adapter the result is empty.
            if (list.getAdapter().getItem(i) instanceof InfoBean) rows.add((InfoBean) list.getAdapter().getItem(i));
        }
        return rows;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (InfoBean row : rows(list)) names.add(row.getNname());
        return names;
    }

    static List<SimplePagerTitleView> titles(View v, List<SimplePagerTitleView> found) {
        // Depth-first search in child order, and the tests take the order of the results as the
        // tab order.
        if (v instanceof SimplePagerTitleView) found.add((SimplePagerTitleView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) titles(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    /** A finger drag of dy pixels in small moves: down from the top of a view, up from its middle. */
    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // Starting 10 px from the top leaves room for a downward pull, and starting from the
        // middle leaves room for an upward one. For dy = -60 the finger moves 6 px every 30 ms and
        // is lifted at 330 ms, 60 px higher.
        float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Scrolls the list to its last row and lets it come to rest there, as a finger does. */
    static void scrollToEnd(Start host, ListView list) throws Exception {
        // setSelection alone only brings the last row into view; the short upward drag afterwards
        // gives the list the scroll gesture that a finger would.
        list.setSelection(list.getCount() - 1);
        host.settle(100);
        drag(list, -60);
    }

    /** Pulls the list, scrolled to its top, down from there. */
    static void pullToRefresh(Start host, ListView list, SwipeRefreshLayout swipe) throws Exception {
        list.setSelection(0);
        host.settle(200);
        // A 400 px drag from 10 px down, over the swipe layout and not the list, with the list
        // already at its top.
        drag(swipe, 400);
    }

    static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        // A 200 px move to the left in 100 ms, from x = 300 to x = 100, which turns the pager one
        // page right.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    @Test
    public void hotShowsTheCarouselAndAllArticlesAndTitlesOrSwipesTurnToTheirTab() throws Exception {
        final MainActivity main = main(host);
        ListView hot = (ListView) main.findViewById(R.id.newest_lv);
        // With the stock seed, Hot lists 12 articles, and adapter item 0 is the header that holds
        // the carousel.
        assertEquals(12, rows(hot).size());
        View header = hot.getAdapter().getView(0, null, hot);
        ViewPager carousel = (ViewPager) header.findViewById(R.id.newest_viewPager);
        List<String> focus = Arrays.asList("城市美术馆春季大展开幕", "当代水墨的边界在哪里", "对话雕塑家：材料会说话");
        // The current item modulo 3 maps to one of the three focus titles, whatever page the
        // carousel has moved to by now.
        assertEquals(focus.get(carousel.getCurrentItem() % 3),
                ((TextView) header.findViewById(R.id.newest_pager_text)).getText().toString());

        List<SimplePagerTitleView> titles = titles(main.findViewById(R.id.magic_indicator), new ArrayList<SimplePagerTitleView>());
        assertEquals(7, titles.size());
        ViewPager pages = (ViewPager) main.findViewById(R.id.magic_pager);
        titles.get(3).performClick();
        await(host, () -> loaded(main, R.id.trailer_lv));
        assertEquals(3, pages.getCurrentItem());
        // getTextSize is in pixels: the selected title must be 18 and the others 15.
        assertEquals(18, titles.get(3).getTextSize(), 0.1);
        assertEquals(15, titles.get(0).getTextSize(), 0.1);
        assertEquals(Arrays.asList("下月将有三场重要拍卖", "国际摄影周即将开幕"), names((ListView) main.findViewById(R.id.trailer_lv)));
        swipeLeft(pages);
        await(host, () -> loaded(main, R.id.interview_lv));
        assertEquals(4, pages.getCurrentItem());
        assertEquals(18, titles.get(4).getTextSize(), 0.1);
        assertEquals(Arrays.asList("对话雕塑家：材料会说话", "策展人的一天"), names((ListView) main.findViewById(R.id.interview_lv)));
    }

    @Test
    public void eachCategoryTabListsOnlyItsOwnArticles() throws Exception {
        final MainActivity main = main(host);
        List<SimplePagerTitleView> titles = titles(main.findViewById(R.id.magic_indicator), new ArrayList<SimplePagerTitleView>());
        // Tab 0 is Hot, which mixes categories, so only tabs 1 to 6 are checked; each has two
        // articles in the stock seed.
        for (int tab = 1; tab < 7; tab++) {
            titles.get(tab).performClick();
            final int list = LISTS[tab];
            await(host, () -> loaded(main, list));
            List<InfoBean> rows = rows((ListView) main.findViewById(LISTS[tab]));
            assertEquals(TITLES[tab], 2, rows.size());
            for (InfoBean row : rows) assertEquals(TITLES[tab], row.getNclass());
        }
    }

    @Test
    public void pagesOfTwentyAppendUntilTheEndFooterAndRefreshStartsOver() throws Exception {
        String[] more = new String[25];
        for (int i = 0; i < more.length; i++) {
            // Each line adds one article in the same category as tab 1, named with its index, ids
            // 400 to 424.
            more[i] = "news | " + (400 + i) + " | 展览 | 展讯" + i + " | 画廊小王 | -" + (200000 + i * 100) + " | 1 | 0 | e57373 | 0 | 0 | 短讯 | <p>短讯</p>";
        }
        final MainActivity main = main(host, more);
        final ListView hot = (ListView) main.findViewById(R.id.newest_lv);
        // Hot now has 12 + 25 = 37 articles: a page of 20, then a second page of 17, and a third
        // scroll brings only the end footer.
        assertEquals(20, rows(hot).size());
        scrollToEnd(host, hot);
        await(host, () -> rows(hot).size() == 37);
        assertEquals(37, rows(hot).size());
        scrollToEnd(host, hot);
        await(host, () -> footer(hot).equals("没有更多数据了!"));
        assertEquals("没有更多数据了!", footer(hot));
        assertEquals(37, rows(hot).size());
        pullToRefresh(host, hot, (SwipeRefreshLayout) main.findViewById(R.id.swipe_two));
        await(host, () -> rows(hot).size() == 20);
        assertEquals(20, rows(hot).size());

        titles(main.findViewById(R.id.magic_indicator), new ArrayList<SimplePagerTitleView>()).get(1).performClick();
        final ListView show = (ListView) main.findViewById(R.id.show_lv);
        await(host, () -> loaded(main, R.id.show_lv));
        // Tab 1 has 2 + 25 = 27 articles, so its second page adds 7, and the last row is the last
        // seeded line.
        assertEquals(20, rows(show).size());
        scrollToEnd(host, show);
        await(host, () -> rows(show).size() == 27);
        assertEquals(27, rows(show).size());
        assertEquals("展讯24", rows(show).get(26).getNname());
        scrollToEnd(host, show);
        await(host, () -> footer(show).equals("没有更多数据了!"));
        assertEquals("没有更多数据了!", footer(show));
        assertEquals(27, rows(show).size());
        pullToRefresh(host, show, (SwipeRefreshLayout) main.findViewById(R.id.show_swipe));
        await(host, () -> rows(show).size() == 20);
        assertEquals(20, rows(show).size());
        // After the refresh the first page starts again with the tab's first stock article.
        assertEquals("城市美术馆春季大展开幕", rows(show).get(0).getNname());
    }

    static String footer(ListView list) {
        // The footer is the adapter's last item, and its text is read from newest_bar.
        return ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.newest_bar)).getText().toString();
    }

    @Test
    public void offlineListsShowTheNoNetworkImageWhichRetriesOnceOnline() throws Exception {
        VideoTest.network(host, -1);
        final MainActivity main = main(host);
        View image = main.findViewById(R.id.hot_noNetWork);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.newest_lv).getVisibility());
        // While offline, a tap on the image only gives a toast; once the network type is mobile,
        // the same tap reloads the 12 articles and hides the image.
        image.performClick();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        VideoTest.network(host, ConnectivityManager.TYPE_MOBILE);
        image.performClick();
        await(host, () -> loaded(main, R.id.newest_lv));
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(12, rows((ListView) main.findViewById(R.id.newest_lv)).size());

        Start again = new Start();  // a start with the network stores the key that the category lists use
        // A second host on the same server prefix; it starts no server, so stop() still stops the
        // one main() started.
        final MainActivity later = start(again, host.server.prefix());
        VideoTest.network(host, -1);
        titles(later.findViewById(R.id.magic_indicator), new ArrayList<SimplePagerTitleView>()).get(3).performClick();
        // The category is opened only after going offline, so it shows its own no-network image.
        await(again, () -> shown(later, R.id.trailer_noNetWork));
        image = later.findViewById(R.id.trailer_noNetWork);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        VideoTest.network(host, ConnectivityManager.TYPE_MOBILE);
        image.performClick();
        await(again, () -> loaded(later, R.id.trailer_lv));
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(2, rows((ListView) later.findViewById(R.id.trailer_lv)).size());
    }

    @Test
    public void onEveryTabAFailedOrListlessReplyStopsTheSpinnerAndAFailedNextPageIsAskedForAgain() throws Exception {
        String[] more = new String[6 * 19];  // 21 articles a category: a second page of one
        for (int i = 0; i < more.length; i++) {
            more[i] = "news | " + (400 + i) + " | " + TITLES[1 + i / 19] + " | 短讯" + i + " | 画廊小王 | -" + (200000 + i * 100) + " | 1 | 0 | e57373 | 0 | 0 | 短讯 | <p>短讯</p>";
        }
        final MainActivity main = main(host, more);
        // A second server: the carousel's call as the stand-in answers it, every other call with reply
        final byte[] focus = api(host.server, "column_news/newsaction.php?a=gjdnews", "").getBytes(StandardCharsets.UTF_8);
        // Status and body for every call other than the carousel's, set before each pull and read
        // on the server's thread.
        final String[] reply = new String[2];
        // Counts the requests the second server has answered, so the test can wait until a failing
        // page request has really been made.
        final AtomicInteger calls = new AtomicInteger();
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            boolean carousel = ex.getRequestURI().toString().contains("gjdnews");
            byte[] out = carousel ? focus : reply[1].getBytes(StandardCharsets.UTF_8);
            // The carousel call always answers 200 with the real reply, so only the list calls
            // fail.
            ex.sendResponseHeaders(carousel ? 200 : Integer.parseInt(reply[0]), out.length);
            ex.getResponseBody().write(out);
            ex.close();
            calls.incrementAndGet();
        });
        other.start();
        List<SimplePagerTitleView> titles = titles(main.findViewById(R.id.magic_indicator), new ArrayList<SimplePagerTitleView>());
        for (int tab = 0; tab < 7; tab++) {
            titles.get(tab).performClick();
            final ListView list = (ListView) main.findViewById(LISTS[tab]);
            final SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(SWIPES[tab]);
            await(host, () -> rows(list).size() == 20);
            // Set only once the first page has loaded, so each later list call from this tab goes
            // to the second server.
            WebBean.PREFIX = "http://127.0.0.1:" + other.getAddress().getPort() + "/api/";
            // Two failure modes: an empty JSON object with status 200, and a plain-text body with
            // status 500.
            for (String[] answer : new String[][]{{"200", "{}"}, {"500", "error"}}) {
                reply[0] = answer[0];
                reply[1] = answer[1];
                // Cleared so the wait below needs a toast from this pull, not one left from the
                // last.
                ShadowToast.reset();
                pullToRefresh(host, list, swipe);
                await(host, () -> ShadowToast.getLatestToast() != null && !swipe.isRefreshing());
                // Hot words its failure toast differently from the category tabs.
                assertEquals(TITLES[tab], tab == 0 ? "当前没有网络，或者网络状况不好！" : "请检查网络连接", ShadowToast.getTextOfLatestToast());
                assertFalse(TITLES[tab], swipe.isRefreshing());
                assertEquals(TITLES[tab], 20, rows(list).size());
            }
            final int before = calls.get();
            scrollToEnd(host, list);
            // The next-page request goes to the second server and fails; the extra settle lets the
            // app handle that failure before the prefix is switched back.
            await(host, () -> calls.get() > before);
            host.settle(500);
            WebBean.PREFIX = host.server.prefix();
            // With the stub server back, a second scroll must ask for the same page again and
            // append it.
            scrollToEnd(host, list);
            await(host, () -> rows(list).size() > 20);
            // The server's own page from n=20 (with the category for tabs 1 to 6) must start with
            // list row 20; if the list never grew, the text "no second page" makes the assertion
            // fail.
            String second = api(host.server, "column_news/newsaction.php?a=gnews", "n=20" + (tab > 0 ? "&c=" + TITLES[tab] : ""));
            assertEquals(TITLES[tab], new JSONObject(second).getJSONArray("content").getJSONObject(0).getString("nname"),
                    rows(list).size() > 20 ? rows(list).get(20).getNname() : "no second page");
        }
        other.stop(0);
    }

    @Test
    public void aTabPageMadeAgainAfterThePagerDroppedItListsItsArticlesAndCarousel() throws Exception {
        final MainActivity main = main(host);
        List<SimplePagerTitleView> titles = titles(main.findViewById(R.id.magic_indicator), new ArrayList<SimplePagerTitleView>());
        for (int pass = 0; pass < 2; pass++) {  // the pager keeps one page on each side: the second pass meets new views
            for (int tab = 0; tab < 7; tab++) {
                titles.get(tab).performClick();
                final int list = LISTS[tab];
                await(host, () -> loaded(main, list));
                assertEquals(TITLES[tab], tab == 0 ? 12 : 2, rows((ListView) main.findViewById(list)).size());
                // The page made again must also give the carousel pager an adapter.
                if (tab == 0) assertNotNull(((ViewPager) main.findViewById(R.id.newest_viewPager)).getAdapter());
            }
        }
    }

    @Test
    public void aCategoryShownOfflineBeforeAnyKeyFetchesOneWhenItsImageIsTappedOnline() throws Exception {
        VideoTest.network(host, -1);
        final MainActivity main = main(host);
        List<SimplePagerTitleView> titles = titles(main.findViewById(R.id.magic_indicator), new ArrayList<SimplePagerTitleView>());
        for (int tab = 1; tab < 7; tab++) {
            // The previous round left the network on, so each tab goes offline again before it is
            // opened.
            VideoTest.network(host, -1);
            titles.get(tab).performClick();
            final int image = IMAGES[tab], list = LISTS[tab];
            await(host, () -> shown(main, image));
            VideoTest.network(host, ConnectivityManager.TYPE_MOBILE);
            // Tapped after the network is back, the image must load the list even though no key
            // was fetched at start.
            main.findViewById(image).performClick();
            await(host, () -> loaded(main, list));
            assertEquals(TITLES[tab], 2, rows((ListView) main.findViewById(list)).size());
        }
    }

    @Test
    public void theCarouselThreadEndsWithTheMainScreen() throws Exception {
        // Threads that existed before the launch are skipped below, so only threads started by
        // this screen are checked.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        main(host);
        host.settle(500);
        host.stack.remove(host.stack.size() - 1).pause().stop().destroy();  // as the system ends a screen: no "close.thread"
        // Five seconds gives a thread that watches the screen's end time to stop; any new thread
        // still running HotFragment code, or its inner classes by the name prefix, fails the test.
        Thread.sleep(5000);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : before.contains(t) ? new StackTraceElement[0] : t.getStackTrace()) {
                assertFalse(e.toString(), e.getClassName().startsWith(HotFragment.class.getName()));
            }
        }
    }
}
