/*
 * Robolectric tests that drive the live list, the two live room screens and the two replay screens
 * through the Start host, stepping on views by id name, waiting with until, and checking views,
 * toasts, the share text, player sources, wake locks and polling threads. Each test gets a new
 * host whose server is stopped after it. Two static shadows carry state through a test:
 * Traffic.received is what the traffic counters return, and Stops.count counts player stops, so
 * the tests that read them set them first.
 */
package com.renlarix.mobile2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dou361.ijkplayer.widget.IjkVideoView;
import com.dou361.ijkplayer.widget.PlayerView;
import com.opendanmaku.DanmakuView;
import com.umeng.socialize.ShareAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.renlarix.mobile2.VideoTest.api;
import static com.renlarix.mobile2.VideoTest.drag;
import static com.renlarix.mobile2.VideoTest.text;
import static com.renlarix.mobile2.VideoTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The live list, the live rooms, the replays, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveTest.Traffic.class)
public class LiveTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with its own host.
     */
    final Start host = new Start();

    @After
    public void stop() {
        // Runs after each test, failed ones included.
        host.server.stop();
    }

    /** The device's received-bytes counter, which Robolectric leaves unsupported. */
    @Implements(TrafficStats.class)
    public static class Traffic {
        /**
         * Static, so it keeps its value between tests. Both counters return it, so the speed comes
         * out the same whichever one the app samples.
         */
        static long received;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return received;
        }

        @Implementation
        protected static long getTotalRxBytes() {
            return received;
        }
    }

    ListView liveList(boolean loggedIn) throws Exception {
        // A phone number in these preferences is what the tests treat as logged in; commit writes
        // it before the screen opens.
        if (loggedIn) host.app.getSharedPreferences("phoneNumber_info", Context.MODE_PRIVATE).edit().putString("userphone", "13800000001").commit();
        VideoTest.videoTab(host);
        host.step("vaa_indicator#1");
        // Gives the list's first load 600 ms before the list is looked up.
        host.settle(600);
        return (ListView) host.top().findViewById(R.id.living_listView);
    }

    String row(ListView list, int position, int id) {
        // Builds a fresh row with no recycled view, so any position can be read, on screen or not.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    String online(String romid) throws Exception {
        String reply = api(host, "column_live/liveaction.php?a=gt", "romid=" + romid + "&textid=999");
        // Keeps only the digits of the online field, so a reply like {"online":"12",...} gives 12;
        // a reply without that field comes back whole and fails the comparison.
        return reply.replaceAll(".*\"online\":\"(\\d+)\".*", "$1");
    }

    @Test
    public void theLiveListShowsEachStatePagesRefreshesAndSharesARoomFromItsRow() throws Exception {
        VideoTest.seed(host, 22, "room | 5%1$02d | 1 | 回放%1$d | -4%1$02d000 | 600 | 2 | 1 | 1 | 0 | 888888");
        ListView list = liveList(false);
        // One page holds 21 rows; paging to the end adds 8 for 29, and a pull at the top refreshes
        // back to the first 21.
        assertEquals(21, list.getCount());
        assertTrue(row(list, 0, R.id.living_item_state_tv).endsWith(" 开播")); // not started: its start time
        assertEquals("直播中", row(list, 2, R.id.living_item_state_tv));
        assertEquals("直播结束", row(list, 4, R.id.living_item_state_tv));
        assertEquals("水墨对谈直播", row(list, 2, R.id.living_item_introduce));
        assertEquals("艺评人李青", row(list, 2, R.id.living_item_author_tv));
        VideoTest.toEnd(host, list);
        assertEquals(29, list.getCount());
        assertEquals("没有更多数据了", text(host, R.id.living_footer_tv));
        while (list.canScrollVertically(-1)) drag(host, list, 0, 1500);
        // With the list already at its top, this drag is the pull that refreshes.
        drag(host, list, 0, 600);
        assertEquals(21, list.getCount());

        host.step("living_share_to_rela"); // the first row's
        host.step("ssdk_oks_classic_qq");
        // The share text doubles as the failure message, so a mismatch shows what was sent.
        assertTrue(ShareAction.lastShare, ShareAction.lastShare.startsWith("分享到 QQ: 直播:摄影周开幕式 / "));
        assertTrue(ShareAction.lastShare.endsWith("/share/index.php?id=304"));
    }

    @Test
    public void aRefreshEmptiesTheListUntilTheReplyAFailedOneStopsWithTheMessageAndAnOfflineOneEndsQuietlyOnceTheAppHasClosed() throws Exception {
        VideoTest.seed(host, 22, "room | 5%1$02d | 1 | 回放%1$d | -4%1$02d000 | 600 | 2 | 1 | 1 | 0 | 888888");
        ListView list = liveList(false);
        VideoTest.refreshThatFails(host, list, "living_swipe");

        VideoTest.network(host, -1);
        drag(host, list, 0, 600); // ends after 2.5 s
        host.step("back");
        host.step("back");
        // 3 s outlasts the 2.5 s pull, so the pull ends after both backs have closed the app; the
        // empty stack shows nothing opened again.
        host.settle(3000);
        assertTrue(host.stack.isEmpty());
    }

    @Test
    public void offlineTheListShowsAnImageThatRetriesOnceTheNetworkIsBack() throws Exception {
        VideoTest.network(host, -1);
        liveList(false);
        // Offline, a tap on the image only shows the toast; once Wi-Fi is back the same tap loads
        // the seven default rows.
        host.step("living_noNetWork");
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        VideoTest.network(host, ConnectivityManager.TYPE_WIFI);
        host.step("living_noNetWork");
        host.settle(600);
        assertEquals(7, ((ListView) host.view("living_listView")).getCount());
    }

    @Test
    public void aLoginComesFirstThenEachStatusAndDirectionOpensItsScreen() throws Exception {
        liveList(false);
        host.step("living_listView#3");
        // A row tap while logged out opens the login screen; after login the main screen is back
        // on top.
        assertTrue(host.top() instanceof LoginActivity);
        VideoTest.login(host);
        assertTrue(host.top() instanceof MainActivity);
        host.step("living_listView#1"); // status 3
        assertEquals("直播尚未开始，请耐心等待...", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MainActivity);
        host.step("living_listView#2"); // status 4, direction 2
        // Direction 2 opens the horizontal room with its ijkPlayer view, direction 1 the vertical
        // room with vertical_ijkPlayer.
        assertEquals("rtmp://live.videohost.example/channel/302", ((IjkVideoView) host.view("ijkPlayer")).getVideoURI().toString());
        host.step("back");
        host.step("living_listView#3"); // status 4, direction 1
        assertEquals("rtmp://live.videohost.example/live/301", ((IjkVideoView) host.view("vertical_ijkPlayer")).getVideoURI().toString());
        host.step("back");
        host.step("living_listView#4"); // status 2, direction 1
        assertTrue(host.top() instanceof RecodingVerticalActivity);
        host.step("back");
        host.step("living_listView#5"); // status 2, direction 2
        assertTrue(host.top() instanceof RecodingHorizontalActivity);
        // player is private, so it is read by reflection.
        PlayerView player = ReflectionHelpers.getField(host.top(), "player");
        assertEquals(host.server.prefix() + "files/replay306.mp4", player.getPlaySource());
    }

    @Test
    public void theVerticalRoomCountsTheViewerShowsDanmakuOnceEachAndHeartsForLikes() throws Exception {
        liveList(true);
        host.step("living_listView#3");
        final DanmakuView danmaku = (DanmakuView) host.view("vertical_danmakuView");
        final ViewGroup hearts = (ViewGroup) host.view("vertical_live_periscopeLayout");
        // Waits up to 6 s for the viewer count and the two messages already in the room.
        until(host, () -> text(host, R.id.vertical_living_person_tv).equals("13") && danmaku.getItemCount() == 2, 6000);
        host.step("vertical_living_include");
        host.step("vertical_live_love");
        // A like adds one heart view at once, while the hot count is waited for, since it changes
        // later.
        assertEquals(1, hearts.getChildCount());
        until(host, () -> text(host, R.id.vertical_living_hot_tv).equals("36"), 3000);

        host.step("vertical_ready_send_bt"); // the keyboard, and the input bar over it
        until(host, () -> host.top().findViewById(R.id.vertical_living_danMu_rela).isShown(), 500);
        host.step("vertical_living_danMu_send_tv");
        // An empty send is refused with a toast and adds no message.
        assertEquals("请输入弹幕！", ShadowToast.getTextOfLatestToast());
        host.step("vertical_living_danMu_editText=好"); // a short reply carries it
        host.step("vertical_living_danMu_send_tv");
        until(host, () -> danmaku.getItemCount() == 3, 6000);

        until(host, () -> hearts.getChildCount() == 0, 4000);
        // 25 likes from outside the room raise the hot count from 36 to 36 + 25 = 61; the room
        // shows 20 hearts for them, and danmaku stays at 3, so no message is shown twice.
        for (int i = 0; i < 25; i++) api(host, "column_live/liveaction.php?a=su", "romid=301"); // other viewers
        until(host, () -> text(host, R.id.vertical_living_hot_tv).equals("61"), 6000);
        assertEquals(20, hearts.getChildCount());
        assertEquals(3, danmaku.getItemCount());

        host.step("vertical_live_switch_danmu");
        // Switching danmaku off hides the frame that holds it and changes the label; switching it
        // on shows the frame again.
        assertEquals(View.GONE, host.top().findViewById(R.id.vertical_live_frameLayout).getVisibility());
        assertEquals("弹幕关", text(host, R.id.vertical_live_switch_danmu));
        host.step("vertical_live_switch_danmu");
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.vertical_live_frameLayout).getVisibility());
        host.step("vertical_live_back");
        assertTrue(host.top() instanceof MainActivity);
        // Leaving takes this viewer off the server's count, from 13 to 12.
        until(host, () -> online("301").equals("12"), 2000);
    }

    @Test
    public void theHorizontalRoomSendsLikesRefreshesAndBackClosesTheSendBarBeforeLeaving() throws Exception {
        liveList(true);
        host.step("living_listView#2");
        final DanmakuView danmaku = (DanmakuView) host.view("danmakuView");
        until(host, () -> text(host, R.id.live_person_num).equals("8") && danmaku.getItemCount() == 1, 6000);
        host.step("living_include");
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.living_top_rela).getVisibility());
        host.step("live_love");
        // The horizontal room starts at 8 viewers and one message; one like brings the hot count
        // to 19.
        until(host, () -> text(host, R.id.live_hot_num).equals("19"), 3000);
        host.step("ready_send_bt");
        host.step("gogogo");
        assertEquals("请输入弹幕！", ShadowToast.getTextOfLatestToast());
        host.step("send_danmu_et=你好");
        host.step("gogogo");
        // A sent message closes the send bar at once; the message itself shows up later, within 6
        // s.
        assertEquals(View.GONE, host.top().findViewById(R.id.send_danmu_rela).getVisibility());
        until(host, () -> danmaku.getItemCount() == 2, 6000);

        host.step("live_refresh");
        assertEquals("刷新中,请稍等！", ShadowToast.getTextOfLatestToast());
        // A refresh shows the default image while the room is rebuilt.
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.image_default).getVisibility());
        host.step("living_include"); // the rebuilt screen starts with its bars hidden
        host.step("ready_send_bt");
        host.step("back"); // closes the keyboard
        host.step("back"); // closes the send bar
        assertTrue(host.top() instanceof LivingHorizontalActivity);
        host.step("back");
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void bothReplaysAskOnMobileDataThenPlayAndShowTheSpeed() throws Exception {
        // Reset here, since the static value may be left over from an earlier test.
        Traffic.received = 0;
        liveList(true);
        host.step("living_listView#4");
        assertEquals("当前是移动网络，是否继续观看视频!", text(host, R.id.recoding_vertical_netHint));
        host.step("recoding_vertical_netWork_play");
        PlayerView player = ReflectionHelpers.getField(host.top(), "player");
        assertEquals(host.server.prefix() + "files/replay305.mp4", player.getPlaySource());
        assertTrue(player.isPlaying());
        // With no bytes received the speed reads 0 kb/s; 200 MB arriving at once pushes it into
        // the M/s unit within 3 s.
        until(host, () -> text(host, R.id.recoding_vertical_speedText).equals("0 kb/s"), 1500);
        Traffic.received = 200L * 1024 * 1024;
        until(host, () -> text(host, R.id.recoding_vertical_speedText).endsWith(" M/s"), 3000);
        host.step("back");

        Traffic.received = 0;
        host.step("living_listView#5");
        assertEquals("瓷器鉴赏课回放", text(host, R.id.recoding_detail_title));
        host.step("recoding_ac_netWork_play");
        until(host, () -> text(host, R.id.recoding_speedText).equals("0 kb/s"), 1500);
    }

    /** The player stand-in's stop, counted. */
    @Implements(IjkVideoView.class)
    public static class Stops extends org.robolectric.shadows.ShadowViewGroup {
        /**
         * Static and reset by the test that uses this shadow, since it counts over every room
         * opened in that test.
         */
        static int count;

        @Implementation
        protected void stopPlayback() {
            count++;
        }
    }

    static android.os.PowerManager.WakeLock latestLock() {
        // The wake lock most recently created through the power manager, which is the one the room
        // just opened took.
        return org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
    }

    /** Home, then back to the screen on top: its wake lock is held only while it is shown. */
    void awayAndBack(android.os.PowerManager.WakeLock lock) {
        assertTrue(lock.isHeld());
        // pause().stop() and restart().resume() move the top screen through its lifecycle; the
        // lock must be released while stopped and held again once resumed.
        host.stack.get(host.stack.size() - 1).pause().stop();
        assertEquals(false, lock.isHeld());
        host.stack.get(host.stack.size() - 1).restart().resume();
        assertTrue(lock.isHeld());
    }

    /** The danmaku polling threads still running for that room. */
    static int pollers(Object room) {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // An anonymous or inner Thread subclass declared in the room's class keeps its outer
            // instance in the synthetic this$0 field, so only threads of this very room count, not
            // those of an earlier room of the same class.
            if (t.isAlive() && t.getClass().getEnclosingClass() == room.getClass() && ReflectionHelpers.getField(t, "this$0") == room) n++;
        }
        return n;
    }

    static int fields(Object room, String params) {
        // Counts the body params of the named RequestParams field; a count that stays at 3 shows
        // params are not added again on each poll or send.
        return ((org.xutils.http.RequestParams) ReflectionHelpers.getField(room, params)).getBodyParams().size();
    }

    /** A refresh stops the player and trades the lock for a new one, polling goes on in one thread; leaving stops it again and frees the lock. */
    void refreshAndLeave(String refresh, final Object room, android.os.PowerManager.WakeLock lock, int stops) throws Exception {
        host.step(refresh);
        assertEquals(false, lock.isHeld());
        // The refresh released the old lock and took a new one, so the local lock is replaced for
        // the checks that follow.
        lock = latestLock();
        assertTrue(lock.isHeld());
        // stops is the count expected after the refresh; leaving adds one more.
        assertEquals(stops, Stops.count);
        until(host, () -> pollers(room) == 1, 6000);
        host.step("back");
        assertEquals(false, lock.isHeld());
        assertEquals(stops + 1, Stops.count);
    }

    @Test
    @Config(shadows = Stops.class)
    public void aLiveRoomHoldsTheScreenOnlyWhileShownPollsWithOneThreadAndStopsItsPlayerOnRefreshAndLeaving() throws Exception {
        Stops.count = 0;
        liveList(true);
        host.step("living_listView#3");
        final Object room = host.top();
        android.os.PowerManager.WakeLock lock = latestLock();
        awayAndBack(lock);
        host.step("vertical_living_include");
        host.step("vertical_live_switch_danmu");
        // Toggling off and on at once must still leave exactly one polling thread.
        host.step("vertical_live_switch_danmu"); // off and at once on again
        until(host, () -> pollers(room) == 1, 6000);
        for (String text : new String[]{"好", "你好"}) {
            host.step("vertical_ready_send_bt");
            until(host, () -> host.top().findViewById(R.id.vertical_living_danMu_rela).isShown(), 500);
            host.step("vertical_living_danMu_editText=" + text);
            host.step("vertical_living_danMu_send_tv");
            // 2.5 s per message lets each send finish before the next one.
            host.settle(2500);
        }
        assertEquals(3, fields(room, "getDanMuParams")); // romid, userid, textid: once each poll
        assertEquals(3, fields(room, "postDanMu"));

        // Vertical room: the refresh makes 1 stop and leaving 2; the horizontal room then brings
        // them to 3 and 4.
        refreshAndLeave("vertical_live_refresh", room, lock, 1);

        host.step("living_listView#2");
        final Object wide = host.top();
        lock = latestLock();
        awayAndBack(lock);
        host.step("living_include");
        refreshAndLeave("live_refresh", wide, lock, 3);
    }

    @Test
    public void aReplayHoldsTheScreenOnlyWhileShownAndTakesTwoSpeedSamplesInOneMillisecond() throws Exception {
        liveList(true);
        for (int row = 4; row <= 5; row++) {
            host.step("living_listView#" + row);
            android.os.PowerManager.WakeLock lock = latestLock();
            awayAndBack(lock);
            // Three direct calls start sampling threads that overlap; leaving must still release
            // the lock.
            for (int i = 0; i < 3; i++) ReflectionHelpers.callInstanceMethod(host.top(), "showNetSpeed"); // both sampling threads at once
            host.step("back");
            assertEquals(false, lock.isHeld());
        }
    }

    @Test
    public void aVirtualNavigationBarLiftsTheVerticalRoomsBottomBarAboveIt() throws Exception {
        liveList(true);
        host.step("living_listView#3");
        android.graphics.Point size = new android.graphics.Point();
        org.robolectric.shadows.ShadowDisplay.getDefaultDisplay().getRealSize(size);
        // Lowers the app's bottom bound 96 px below the real screen height, as a virtual
        // navigation bar would.
        host.app.getResources().getDisplayAdjustments().getConfiguration().windowConfiguration.getAppBounds().bottom = size.y - 96; // the bar
        host.step("vertical_living_include");
        host.step("vertical_live_refresh"); // lays the room out again, its bars hidden
        host.step("vertical_living_include");
        host.step("vertical_living_include");
        host.settle(300);
        View bar = host.view("vertical_living_bottom_rela");
        int height = Math.round(56 * host.app.getResources().getDisplayMetrics().density); // its own 56dp
        // The bar sits just above the 96 px gap: with a root 1000 px tall at density 2, the bar is
        // 112 px and its top is 1000 − 96 − 112 = 792.
        assertEquals(host.view("vertical_living_rootView").getHeight() - 96 - height, bar.getTop());
        assertEquals(height, bar.getHeight());
    }
}
