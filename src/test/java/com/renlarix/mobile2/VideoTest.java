/*
 * Exercises the Video tab, its paged list and the video screen against the stub ApiServer, and
 * checks what the user gets: view texts, list counts, toasts, the player's source and state, and
 * the wake lock. The static helpers build and move the state: seed starts a server with extra
 * store lines, network sets the connection, videoTab launches to the tab, and drag, toEnd and
 * until advance the app. They take the host as an argument, so other test classes can call them.
 * seed and network must run before videoTab, because videoTab reuses a server already set on the
 * host and reads the network type to decide whether to dismiss the update popup.
 */
package com.renlarix.mobile2;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dou361.ijkplayer.widget.PlayerView;
import com.renlarix.mobile2.bean.VideoComment;
import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.fragment.video.video_detail.FragComment;
import com.renlarix.mobile2.utils.NetWork;
import com.renlarix.mobile2.utils.SecretKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Video tab, the on-demand list and the video screen, and the rules it rests on; the helpers serve LiveTest too. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * JUnit builds a fresh host for each test; the helpers receive it as an argument.
     */
    final Start host = new Start();

    @After
    public void stop() {
        // Stops whichever server the test ran against, either the seeded one or the one launch
        // started.
        host.server.stop();
    }

    /** The main screen past the splash and the update popup, with the Video tab open. */
    static void videoTab(Start host) throws Exception {
        // Stores the preference the app reads as its first-launch flag, so the launch goes
        // straight past the first-run screens.
        host.app.getSharedPreferences("isFirst", Context.MODE_PRIVATE).edit().putString("first", "firstComing").commit();
        // A server that seed has already placed on the host is reused through its prefix; an empty
        // prefix makes launch start the default stub server.
        host.launch(host.server == null ? "" : host.server.prefix());
        host.settle(3500);
        // The update popup appears only with a network. Offline, tapping cancel would throw,
        // because view() rejects an id that is not shown.
        if (NetWork.GetNetype(host.app) != -1) host.step("cancel"); // the update popup
        host.step("rela_tag2");
        host.settle(600);
    }

    /** A server whose store is the usual seed plus n lines made from a format (%1$d = 1..n). */
    static void seed(Start host, int n, String format) throws Exception {
        // The path is relative to the working directory. The copy keeps the usual seed lines ahead
        // of the extra ones.
        List<String> seed = new ArrayList<>(Files.readAllLines(Paths.get("stubs/apistub/seed.txt"), StandardCharsets.UTF_8));
        // For example, with format "video | 4%1$02d | 视频%1$d" and i = 3, the added line is "video
        // | 403 | 视频3".
        for (int i = 1; i <= n; i++) seed.add(String.format(format, i));
        // deleteOnExit removes the temp file only when the JVM ends, not after each test.
        File file = File.createTempFile("seed", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), seed, StandardCharsets.UTF_8);
        // Placing the server on the host before videoTab makes the launch use this store.
        host.server = ApiServer.start(0, file.getPath());
    }

    /** Connected Wi-Fi, or no network for type -1 (Robolectric's default is mobile data). */
    static void network(Start host, int type) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is read as no network. Otherwise the network is connected with the
        // given type, subtype 0, and available.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Logs in on the login screen shown, as the user does with the SMS code. */
    static void login(Start host) throws Exception {
        host.step("user_phone=13800000001");
        host.step("get_code_btn");
        host.settle(300);
        // Reads the code the stub recorded for this number. The settle before it gives the request
        // time to reach the server.
        host.step("msg_code=" + ApiServer.lastSmsCode("13800000001"));
        host.step("register_btn");
        host.settle(500);
    }

    /** A finger drawn across the view by (dx, dy), as the window delivers it; then the app settles. */
    static void drag(Start host, View v, int dx, int dy) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The touch starts 20 px inside the edge it moves away from, and at the centre on an axis
        // with no movement. For example, dx = 300, dy = 0 starts at left + 20 and half height.
        float x = at[0] + (dx < 0 ? v.getWidth() - 20 : dx > 0 ? 20 : v.getWidth() / 2f);
        float y = at[1] + (dy < 0 ? v.getHeight() - 20 : dy > 0 ? 20 : v.getHeight() / 2f);
        long t = SystemClock.uptimeMillis();
        // Events go through the root view, so parents such as the pager or the refresh layout can
        // intercept them as they would a real touch.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 30 ms apart, each covering a further tenth of the distance; then the up
            // at 330 ms. A drag of 1500 px therefore takes about 300 ms, which is fast enough to
            // count as a fling.
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        host.settle(300);
    }

    /** Scrolls the list up to its last row, where paging starts. */
    static void toEnd(Start host, ListView list) throws Exception {
        // At most 20 flings of 1500 px, until the last row is visible. The cap ends the loop even
        // if the list keeps growing. The extra 400 px drag scrolls once more at the end, which is
        // what starts the next page.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) drag(host, list, 0, -1500);
        drag(host, list, 0, -400);
        host.settle(600);
    }

    /** Lets the app run in small steps until the condition holds (at most ms of the app's time). */
    static void until(Start host, Callable<Boolean> done, long ms) throws Exception {
        // Each step advances the main looper by 20 ms and follows any started or finished
        // activities. The 10 ms of real sleep lets the app's network threads answer. The assert
        // fails with the budget in its message if the condition never held.
        for (long t = 0; t < ms && !done.call(); t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            host.follow();
            Thread.sleep(10);
        }
        assertTrue("waited " + ms + " ms", done.call());
    }

    /** Posts to the server as another client would, with the app's key. */
    static String api(Start host, String call, String body) throws Exception {
        // The URL is built the way the app builds its own: the prefix, the call, WebBean.LINK_TAG,
        // then the app's secret key.
        HttpURLConnection c = (HttpURLConnection) new URL(WebBean.PREFIX + call + WebBean.LINK_TAG + SecretKey.getSecretKey(host.app)).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes(StandardCharsets.UTF_8));
        out.close();
        // The \A delimiter makes next() return the whole reply body at once.
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return in.next();
    }

    /** The top screen rebuilt from its saved state, as Android does after ending the process. */
    static void rebuild(Start host) {
        // The top controller is taken off the stack and its state saved between pause and stop. A
        // new instance of the same class, built with the same intent, is set up from that state,
        // so host.top() now returns the rebuilt screen.
        ActivityController<? extends Activity> old = host.stack.remove(host.stack.size() - 1);
        Bundle state = new Bundle();
        old.pause().saveInstanceState(state).stop().destroy();
        host.stack.add(Robolectric.buildActivity(old.get().getClass(), old.get().getIntent()).setup(state));
    }

    static String text(Start host, int id) {
        // Looks only in the top activity's own views, not in popups.
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    @Test
    public void aRowOpensTheVideoScreenWhichAsksOnMobileDataPlaysTheRowsAddressAndCountsALike() throws Exception {
        videoTab(host);
        ListView list = (ListView) host.view("recoding_listView");
        assertEquals(4, list.getCount()); // three videos and the footer
        host.step("recoding_listView#0");
        VideoActivity video = (VideoActivity) host.top();
        assertEquals("当前是移动网络，是否继续观看视频!", text(host, R.id.video_ac_netHint));
        // On mobile data, the player is only created once the user confirms.
        assertNull(ReflectionHelpers.getField(video, "player"));
        host.step("video_ac_netWork_play");
        PlayerView player = ReflectionHelpers.getField(video, "player");
        // Row 0 plays the file of video 201, served from the stub's files path.
        assertEquals(host.server.prefix() + "files/video201.mp4", player.getPlaySource());
        assertTrue(player.isPlaying());
        host.settle(300);
        assertEquals("走进城市美术馆", text(host, R.id.frag_id_vname));
        assertEquals("作 者：画廊小王", text(host, R.id.frag_id_vauthor));
        assertEquals("带你逛一遍春季大展。", text(host, R.id.frag_id_vsynopsis));

        // The like count goes from 20 to 21 after the tap, once the server's reply has arrived.
        assertEquals("20", text(host, R.id.video_ac_zan_tv));
        host.step("video_ac_zan_tv");
        host.settle(500);
        assertEquals("21", text(host, R.id.video_ac_zan_tv));
        // Taps the second title of the indicator, which shows the comments page.
        host.step("video_ac_indicator#1");
        host.settle(600);
        ListView comments = (ListView) host.view("fm_comment_listView");
        assertEquals("想去现场看。", ((VideoComment) comments.getAdapter().getItem(0)).getContent());
        // With the usual seed, video 201 has two comments, and this list shows no footer row.
        assertEquals(2, comments.getCount());

        host.step("back");
        host.step("recoding_listView#0"); // the row still says 20; the count kept for this video wins
        assertEquals("21", text(host, R.id.video_ac_zan_tv));
    }

    @Test
    public void aVideoUnderAMinuteWaitsForPlayBuffersKeepsTheScreenOnOnlyWhileShownAndSurvivesBeingRebuilt() throws Exception {
        // One extra video, under a minute long, so the buffering and wake-lock rules can be
        // checked on it.
        seed(host, 1, "video | 40%1$d | 短片 | 画廊小王 | 展览 | +60 | 00:00:45 | 1 | 1 | 888888 | 0 | 不到一分钟");
        videoTab(host);
        host.step("recoding_listView#0");
        // Tapping the video area while the mobile-data prompt is up must leave the play button
        // visible.
        host.step("recoding_seekbar_bottom_rela"); // the video area, before the play button
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.video_ac_netWork_play).getVisibility());
        host.step("video_ac_netWork_play");
        host.settle(2500); // the first buffering counts its percentage each second
        assertEquals("0%", text(host, R.id.video_speedText));
        // The wake lock is held while the video screen is in front.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        host.step("video_ac_indicator#1");
        host.step("fm_comment_button");
        host.settle(300);
        host.step("fm_comment_bottom_send_tv"); // the login screen covers the video screen
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        host.step("back");
        // Back resumes the video screen, and the lock is taken again.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // After the rebuild, the name and author come back from the saved state alone.
        rebuild(host);
        host.settle(300);
        assertEquals("短片", text(host, R.id.frag_id_vname));
        assertEquals("作 者：画廊小王", text(host, R.id.frag_id_vauthor));
    }

    @Test
    public void onWifiTheVideoPlaysAtOnce() throws Exception {
        network(host, ConnectivityManager.TYPE_WIFI);
        videoTab(host);
        host.step("recoding_listView#1");
        // On Wi-Fi there is no prompt: the player is created and playing as soon as the screen
        // opens.
        assertEquals(View.GONE, host.top().findViewById(R.id.video_ac_netHint).getVisibility());
        PlayerView player = ReflectionHelpers.getField(host.top(), "player");
        assertEquals(host.server.prefix() + "files/video202.mp4", player.getPlaySource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void theTabsFollowTapAndSwipeAndTheListPagesRefreshesAndShowsTheOfflineImage() throws Exception {
        // The 22 extra videos plus the usual three make 25 rows. The first page shows 20 rows plus
        // the footer (21), the second page adds the last 5 (26), and a further page adds nothing.
        seed(host, 22, "video | 4%1$02d | 视频%1$d | 画廊小王 | 展览 | -3%1$02d000 | 01:00 | 1 | 1 | 888888 | 0 | 简介");
        videoTab(host);
        ViewPager pager = (ViewPager) host.view("vaa_pager");
        // Tapping title 1 moves the pager; a 300 px drag to the right brings it back to page 0.
        host.step("vaa_indicator#1");
        assertEquals(1, pager.getCurrentItem());
        drag(host, pager, 300, 0);
        assertEquals(0, pager.getCurrentItem());

        ListView list = (ListView) host.view("recoding_listView");
        assertEquals(21, list.getCount());
        toEnd(host, list);
        assertEquals(26, list.getCount());
        toEnd(host, list);
        assertEquals(26, list.getCount());
        assertEquals("没有更多数据了!", text(host, R.id.recoding_footer_tv));
        while (list.canScrollVertically(-1)) drag(host, list, 0, 1500);
        drag(host, list, 0, 600); // pull to refresh: the first page again
        // Pull to refresh replaces the paged rows with the first page again.
        assertEquals(21, list.getCount());

        // Offline, a refresh keeps the 21 rows it already shows and only reports the network
        // message.
        network(host, -1);
        drag(host, list, 0, 600);
        host.settle(3000);
        assertEquals("当前没有网络，或者网络状况不好！", ShadowToast.getTextOfLatestToast());
        assertEquals(21, list.getCount());
    }

    @Test
    public void offlineTheListShowsAnImageThatRetriesOnceTheNetworkIsBack() throws Exception {
        network(host, -1);
        videoTab(host);
        // With no network, the list's refresh layout is hidden and the no-network image is shown
        // instead.
        assertEquals(View.GONE, host.top().findViewById(R.id.recoding_swipe).getVisibility());
        host.step("recoding_noNetWork");
        // A tap on the image while still offline only shows this toast.
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        network(host, ConnectivityManager.TYPE_WIFI);
        host.step("recoding_noNetWork");
        host.settle(600);
        // Once Wi-Fi is back, the tap loads the list and hides the image: three videos and the
        // footer.
        assertEquals(View.GONE, host.top().findViewById(R.id.recoding_noNetWork).getVisibility());
        assertEquals(4, ((ListView) host.view("recoding_listView")).getCount());
    }

    @Test
    public void aRefreshEmptiesTheListUntilTheReplyAndAFailedOneStopsWithTheMessage() throws Exception {
        seed(host, 22, "video | 4%1$02d | 视频%1$d | 画廊小王 | 展览 | -3%1$02d000 | 01:00 | 1 | 1 | 888888 | 0 | 简介");
        videoTab(host);
        refreshThatFails(host, (ListView) host.view("recoding_listView"), "recoding_swipe");
    }

    /** A refresh whose request is taken and then dropped empties the list, and stops with the message; the next one lists all 21. */
    static void refreshThatFails(Start host, ListView list, String swipe) throws Exception {
        // The real prefix is kept so it can be restored after the failing request.
        String prefix = WebBean.PREFIX;
        ServerSocket silent = new ServerSocket(0); // takes the request and never answers
        WebBean.PREFIX = "http://127.0.0.1:" + silent.getLocalPort() + "/api/";
        drag(host, list, 0, 600);
        assertEquals(View.GONE, list.getVisibility()); // emptied: the loading animation, not rows it no longer holds
        silent.close(); // the connection drops
        host.settle(1000);
        // The refresh indicator has stopped after the dropped connection.
        assertFalse(((SwipeRefreshLayout) host.view(swipe)).isRefreshing());
        assertEquals("当前没有网络，或者网络状况不好！", ShadowToast.getTextOfLatestToast());
        WebBean.PREFIX = prefix;
        drag(host, list, 0, 600);
        // With the real prefix back, the next refresh lists the first page again. These 21 rows
        // rely on the caller having seeded 22 videos.
        assertEquals(21, list.getCount());
    }

    @Test
    public void commentsPageAndAfterPagingANewCommentShowsAtTheTopOfTheFirstPage() throws Exception {
        // The 23 extra comments on video 201 plus the seed's two make 25: a first page of 20 rows,
        // then 5 more after paging.
        seed(host, 23, "comment | v | 201 | 3 | -9%1$02d00 | 第%1$d条");
        videoTab(host);
        host.step("recoding_listView#0");
        host.step("video_ac_indicator#1");
        host.settle(600);
        ListView comments = (ListView) host.view("fm_comment_listView");
        assertEquals(20, comments.getCount());
        toEnd(host, comments);
        assertEquals(25, comments.getCount());

        host.step("fm_comment_button"); // the keyboard comes up with the input bar over it
        host.settle(300);
        host.step("fm_comment_editText=很喜欢");
        host.step("fm_comment_bottom_send_tv"); // nobody logged in yet
        assertTrue(host.top() instanceof LoginActivity);
        // After the login, the app returns to the video screen it came from.
        login(host);
        assertTrue(host.top() instanceof VideoActivity);
        host.step("fm_comment_button");
        host.settle(300);
        host.step("fm_comment_bottom_send_tv");
        // An empty comment is refused before any request is sent.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        host.step("fm_comment_editText=很喜欢");
        host.step("fm_comment_bottom_send_tv");
        host.settle(600);
        // After sending, the first page is loaded again with the new comment at its head, so the
        // count is back to 20.
        assertEquals("很喜欢", ((VideoComment) comments.getAdapter().getItem(0)).getContent());
        assertEquals(20, comments.getCount());
        assertEquals(View.GONE, host.top().findViewById(R.id.fm_comment_common_rela).getVisibility());

        host.step("fm_comment_button"); // a second comment, and the pages again: each request sends its own values once
        host.settle(300);
        host.step("fm_comment_editText=再来一条");
        host.step("fm_comment_bottom_send_tv");
        host.settle(600);
        toEnd(host, comments);
        // 27 = the 25 seeded comments plus the two just sent.
        assertEquals(27, comments.getCount());
        // The second fragment of the video screen's list_frag is the comment page.
        FragComment fragment = (FragComment) ReflectionHelpers.<List<?>>getField(host.top(), "list_frag").get(1);
        // The fragment keeps these three request objects across its loads and sends. Every body
        // key must appear only once in each of them, even after several requests.
        for (String field : new String[]{"dataParams", "loadParams", "sendParams"}) {
            HashSet<String> names = new HashSet<>();
            for (KeyValue kv : ((RequestParams) ReflectionHelpers.getField(fragment, field)).getBodyParams()) {
                // HashSet.add returns false for a key it already holds, which fails the assert and
                // names the field and the key.
                assertTrue(field + " sends " + kv.key + " again", names.add(kv.key));
            }
        }
    }
}
