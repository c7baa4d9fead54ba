/*
 * Robolectric tests that drive an article's comment screen through a shared Start host against the
 * stub API server. open() goes from the main screen to an article detail and then to
 * MoreCommentActivity, and waits until the first page of 20 comments is listed. Each test goes on
 * from there to page, refresh, send, like, or check layout. The list is read with
 * NewsArticleTest.comments, and the server's own state is read with NewsTabsTest.api. @Before
 * turns real draw traversals on so view animations run frame by frame, and @After turns them off
 * and stops the server that NewsTabsTest.main stored on the host.
 */
package com.renlarix.mobile2;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.renlarix.mobile2.NewsArticleTest.comments;
import static com.renlarix.mobile2.NewsArticleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The more-comments screen, with paging, refresh, sending after a login, and liking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsMoreCommentsTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity stack
     * and its own server.
     */
    final Start host = new Start();

    @Before
    public void draw() {
        ShadowView.setUseRealDrawTraversals(true);
    }

    @After
    public void stop() {
        ShadowView.setUseRealDrawTraversals(false);
        // Every test here reaches NewsTabsTest.main, either directly or through open(), and main
        // sets host.server.
        host.server.stop();
    }

    /** More comments of 当代水墨的边界在哪里, which has 21. */
    ListView open() throws Exception {
        NewsTabsTest.main(host);
        // The footer only becomes shown after the detail has loaded, and step() throws if no view
        // with that id is shown, so the wait has to come before the tap.
        host.step("newest_lv#2");
        NewsTabsTest.await(host, () -> NewsTabsTest.shown(host.top(), R.id.newest_detail_footer_tv));
        host.step("newest_detail_footer_tv");
        assertTrue(host.top() instanceof MoreCommentActivity);
        final ListView list = (ListView) host.top().findViewById(R.id.more_comment_listView);
        // The article has 21 comments, so the first page holds 20 and the last one comes only
        // after paging.
        NewsTabsTest.await(host, () -> comments(list).size() == 20);
        return list;
    }

    @Test
    public void commentsComeInPagesOfTwentyRefreshFromTheTopAndALikeCountsOnTheServer() throws Exception {
        final ListView list = open();
        assertEquals("21条评论", text(R.id.more_comment_tab_top, host));
        List<String> page = comments(list);
        assertEquals(20, page.size());
        assertEquals("收藏了，慢慢看。", page.get(0));
        // The first scroll to the end loads the second page of one comment (20 + 1 = 21), and the
        // second scroll finds nothing more, so only a toast appears and the count stays at 21.
        NewsTabsTest.scrollToEnd(host, list);
        NewsTabsTest.await(host, () -> comments(list).size() == 21);
        assertEquals(21, comments(list).size());
        assertEquals("写得很好。", comments(list).get(20));
        NewsTabsTest.scrollToEnd(host, list);
        NewsTabsTest.await(host, () -> "没有更多评论了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有更多评论了", ShadowToast.getTextOfLatestToast());
        assertEquals(21, comments(list).size());
        // A refresh starts again from the first page, so the list goes back from 21 rows to the
        // same 20 as before.
        NewsTabsTest.pullToRefresh(host, list, (SwipeRefreshLayout) host.top().findViewById(R.id.more_comment_swipe));
        NewsTabsTest.await(host, () -> comments(list).size() == 20);
        assertEquals(page, comments(list));

        host.step("more_comment_zan");
        // This polls the server rather than the screen, so it passes only once the tap has reached
        // the server.
        NewsTabsTest.await(host, () -> likes().equals("9"));
        assertEquals("9", likes());
    }

    String likes() throws Exception {
        // api takes a fresh key and then posts nid=103 to the detail call; the like count is read
        // from content.nzan as a string.
        String detail = NewsTabsTest.api(host.server, "column_news/newsaction.php?a=gnewsc", "nid=103");
        return new JSONObject(detail).getJSONObject("content").getString("nzan");
    }

    @Test
    public void sendingAsksForALoginRefusesEmptyTextAndAfterPagingShowsTheNewCommentFirst() throws Exception {
        final ListView list = open();
        NewsTabsTest.scrollToEnd(host, list);
        NewsTabsTest.await(host, () -> comments(list).size() == 21);
        assertEquals(21, comments(list).size());
        host.step("more_comment_button");
        // The comment button shows the input bar, and view() finds only shown views, so the edit
        // field must be visible before text is typed.
        host.settle(100);
        host.step("more_comment_editText=水墨常新");
        host.step("more_comment_bottom_send_tv");
        // Sending while logged out opens LoginActivity, and logIn finishes it, so follow() brings
        // the comment screen back to the top.
        assertTrue(host.top() instanceof LoginActivity);
        NewsTabsTest.logIn(host, "13800000001");
        assertTrue(host.top() instanceof MoreCommentActivity);

        host.step("more_comment_button");
        host.settle(100);
        host.step("more_comment_editText=");
        host.step("more_comment_bottom_send_tv");
        // An empty text is refused with a toast.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        host.step("more_comment_editText=水墨常新");
        host.step("more_comment_bottom_send_tv");
        NewsTabsTest.await(host, () -> "水墨常新".equals(comments(list).get(0)));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The header counts 22 after sending, but the list holds 20, because it has gone back to
        // the first page with the new comment on top.
        assertEquals("22条评论", text(R.id.more_comment_tab_top, host));
        assertEquals(20, comments(list).size());
        assertEquals("水墨常新", comments(list).get(0));
    }

    @Test
    public void aRefreshThatFailsStopsTheSpinnerAndSaysSo() throws Exception {
        final ListView list = open();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) host.top().findViewById(R.id.more_comment_swipe);
        // Stopping the server before the pull makes the refresh request fail.
        host.server.stop();
        NewsTabsTest.pullToRefresh(host, list, swipe);
        // The spinner is checked right after the drag and before any settling, so it shows that
        // the pull started a refresh.
        assertTrue(swipe.isRefreshing());
        NewsTabsTest.await(host, () -> !swipe.isRefreshing());
        assertFalse(swipe.isRefreshing());
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anArticleWithNoCommentsShowsOnlyTheNoCommentImage() throws Exception {
        NewsTabsTest.main(host);
        host.step("newest_lv#3");
        NewsTabsTest.await(host, () -> NewsTabsTest.shown(host.top(), R.id.newest_detail_header_tv));
        host.step("newest_detail_comment_tv");
        assertEquals("0条评论", text(R.id.more_comment_tab_top, host));
        // There is no list to wait for here, so a fixed 2.5 seconds lets the empty reply arrive.
        host.settle(2500);
        assertTrue(NewsTabsTest.shown(host.top(), R.id.more_comment_no_comment));
        assertFalse(NewsTabsTest.shown(host.top(), R.id.more_comment_emptyView));
    }

    /** On a device with a virtual navigation bar (the screen's layout runs again for it): its bar sits on it, the content between the top bar and it. */
    void barAboveTheNavigationBar(int bar, int content, int top) throws Exception {
        Display display = ShadowDisplay.getDefaultDisplay();
        // A real height 96 px taller than the reported height puts a 96 px virtual navigation bar
        // below the app's area.
        shadowOf(display).setRealHeight(display.getHeight() + 96);
        // doHuaWei is the screen's own method, called by reflection so its layout runs again with
        // the taller display.
        ReflectionHelpers.callInstanceMethod(host.top(), "doHuaWei");
        host.settle(100);
        View screen = host.top().findViewById(android.R.id.content);
        View below = host.top().findViewById(bar), above = host.top().findViewById(content);
        // The bottom bar must end 96 px above the content bottom, the content must fill the space
        // from the top bar down to the bottom bar, and it must not collapse to zero height.
        assertEquals(screen.getHeight() - 96, below.getBottom());
        assertEquals(below.getTop(), above.getBottom());
        assertEquals(host.top().findViewById(top).getBottom(), above.getTop());
        assertTrue(above.getBottom() > above.getTop());
    }

    @Test
    public void withAVirtualNavigationBarTheBottomBarsSitOnItAndTheContentBetweenTheBars() throws Exception {
        open();
        barAboveTheNavigationBar(R.id.more_comment_bottom_rela, R.id.more_comment_swipe, R.id.more_comment_top);
        host.step("back");
        // After back, the article detail screen must keep the same arrangement with its own bars.
        barAboveTheNavigationBar(R.id.newest_detail_bottom_rela_out, R.id.newest_detail_scrollView, R.id.news_detail_top);
    }
}
