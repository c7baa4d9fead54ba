/*
 * Robolectric tests of the article screen opened from the news list: what it shows, the like with
 * its +1 animation, comments that need a login first, the more-comments screen, and the share
 * popup. Drawing runs for real here, switched on before each test and off after it. Helpers read
 * texts and InfoComment items from the screen on top and wait on conditions through
 * NewsTabsTest.await.
 */
package com.renlarix.mobile2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlarix.mobile2.bean.InfoComment;
import com.umeng.socialize.ShareAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An article opened from a row or the carousel, its like, its comments (after a login) and its sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsArticleTest {
    final Start host = new Start();

    @Before
    public void draw() {
        // Real draw traversals make views go through layout and draw as on a device.
        ShadowView.setUseRealDrawTraversals(true);
    }

    @After
    public void stop() {
        // The setting is static, so it is switched back off to keep it from reaching later tests.
        ShadowView.setUseRealDrawTraversals(false);
        host.server.stop();
    }

    static String text(int id, Start host) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    static List<String> comments(ListView list) {
        List<String> texts = new ArrayList<>();
        // Keeps only InfoComment items, skipping any other kind of row the adapter holds; with no
        // adapter yet the list comes back empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof InfoComment) texts.add(((InfoComment) list.getAdapter().getItem(i)).getContent());
        }
        return texts;
    }

    static List<String> comments(Start host, int list) {
        return comments((ListView) host.top().findViewById(list));
    }

    /** Lets the app work until the text view on top shows the text. */
    static void await(final Start host, final int id, final String wanted) throws Exception {
        // Checks that the view exists on the top screen first, since that screen may still be
        // opening.
        NewsTabsTest.await(host, () -> host.top().findViewById(id) != null && wanted.equals(text(id, host)));
    }

    @Test
    public void theCarouselAndARowOpenTheArticleWithBodyAuthorTimeCountsCommentsAndALike() throws Exception {
        MainActivity main = NewsTabsTest.main(host);
        ListView hot = (ListView) main.findViewById(R.id.newest_lv);
        // The carousel belongs to the first row, so its caption is read from a fresh view of row
        // 0.
        String caption = ((TextView) hot.getAdapter().getView(0, null, hot).findViewById(R.id.newest_pager_text)).getText().toString();
        host.step("newest_viewPager");
        assertTrue(host.top() instanceof InfoDetailActivity);
        assertEquals(caption, text(R.id.news_detail_title, host));
        host.step("back");

        host.step("newest_lv#1");
        // Waits for the two comments before checking the rest.
        NewsTabsTest.await(host, () -> comments(host, R.id.newest_detail_listView).size() == 2);
        assertEquals("城市美术馆春季大展开幕", text(R.id.news_detail_title, host));
        assertEquals("画廊小王", text(R.id.news_detail_nauthor, host));
        assertTrue(text(R.id.new_detail_time, host).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        WebView body = (WebView) host.top().findViewById(R.id.newest_detail_wv);
        // The body reaches the WebView as data; only its start is compared.
        assertTrue(shadowOf(body).getLastLoadData().data.startsWith("<p>城市美术馆春季大展今日开幕"));
        assertEquals("12", text(R.id.newest_detail_zan_tv, host));
        assertEquals("2", text(R.id.newest_detail_comment_tv, host));
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.related_comment).getVisibility());
        assertEquals("[展览布置得很用心。, 周末一定去看看。]", comments(host, R.id.newest_detail_listView).toString());

        host.step("newest_detail_zan_ic");
        // A like raises 12 to 13, shows the +1 view with an animation, and stores 13 under a
        // preference name ending in the article's id, 101, the id also seen in the share test.
        await(host, R.id.newest_detail_zan_tv, "13");
        assertEquals("13", text(R.id.newest_detail_zan_tv, host));
        final View plusOne = ((ViewGroup) host.top().findViewById(R.id.related_comment_fly_rela)).getChildAt(0);
        assertEquals(View.VISIBLE, plusOne.getVisibility());
        assertNotNull(plusOne.getAnimation());
        assertEquals("13", host.app.getSharedPreferences("Newest_Zan101", Context.MODE_PRIVATE).getString("zan", ""));
        // The +1 view is hidden again once its animation is over.
        NewsTabsTest.await(host, () -> plusOne.getVisibility() == View.GONE);
        assertEquals(View.GONE, plusOne.getVisibility());
    }

    @Test
    public void aCommentAsksForALoginRefusesEmptyTextAndShowsTheSentOneFirstWithTheCountRaised() throws Exception {
        NewsTabsTest.main(host);
        host.step("newest_lv#3");
        NewsTabsTest.await(host, () -> NewsTabsTest.shown(host.top(), R.id.newest_detail_header_tv));
        assertEquals("下月将有三场重要拍卖", text(R.id.news_detail_title, host));
        assertTrue(NewsTabsTest.shown(host.top(), R.id.newest_detail_header_tv));
        host.step("info_ac_button");
        host.settle(100);
        host.step("newest_detail_editText=第一条评论");
        host.step("newest_detail_bottom_send_tv");
        // Logged out, sending opens the login screen; after login the article is back on top.
        assertTrue(host.top() instanceof LoginActivity);
        NewsTabsTest.logIn(host, "13800000009");
        assertTrue(host.top() instanceof InfoDetailActivity);

        host.step("info_ac_button");
        host.settle(100);
        // An empty send is refused with a toast; the sent comment then appears first, the count
        // goes from 0 to 1 and is stored under Newest_nre105.
        host.step("newest_detail_bottom_send_tv");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        host.step("newest_detail_editText=第一条评论");
        host.step("newest_detail_bottom_send_tv");
        NewsTabsTest.await(host, () -> comments(host, R.id.newest_detail_listView).size() == 1);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(R.id.newest_detail_comment_tv, host));
        assertEquals("[第一条评论]", comments(host, R.id.newest_detail_listView).toString());
        assertEquals("1", host.app.getSharedPreferences("Newest_nre105", Context.MODE_PRIVATE).getString("nre", ""));

        host.step("newest_detail_comment_tv");
        // The more-comments screen agrees: 1 comment in its title and no empty-state view.
        NewsTabsTest.await(host, () -> comments(host, R.id.more_comment_listView).size() == 1);
        assertEquals("1条评论", text(R.id.more_comment_tab_top, host));
        assertEquals(View.GONE, host.top().findViewById(R.id.more_comment_no_comment).getVisibility());
        assertEquals("[第一条评论]", comments(host, R.id.more_comment_listView).toString());
    }

    @Test
    public void theCommentCountOfTheDetailReplyIsTheOneMoreCommentsShows() throws Exception {
        NewsTabsTest.main(host);
        // Adds a comment to article 105 through the server before the article opens, so both
        // counts come from the server's replies, not from a comment sent on screen.
        NewsTabsTest.api(host.server, "column_news/newscommentaction.php?a=addcom", "uid=2&nid=105&c=%E5%A5%BD");
        host.step("newest_lv#3");
        await(host, R.id.newest_detail_comment_tv, "1");
        assertEquals("1", text(R.id.newest_detail_comment_tv, host));
        host.step("newest_detail_comment_tv");
        NewsTabsTest.await(host, () -> comments(host, R.id.more_comment_listView).size() == 1);
        assertEquals("1条评论", text(R.id.more_comment_tab_top, host));
        assertEquals(View.GONE, host.top().findViewById(R.id.more_comment_no_comment).getVisibility());
        assertEquals("[好]", comments(host, R.id.more_comment_listView).toString());
    }

    @Test
    public void aFullPageOfTwentyCommentsEndsInARowThatOpensMoreComments() throws Exception {
        NewsTabsTest.main(host);
        host.step("newest_lv#2");
        // 20 comments fill a page, so the footer row shows; position 20 is that footer, and it
        // opens the screen listing all 21.
        NewsTabsTest.await(host, () -> comments(host, R.id.newest_detail_listView).size() == 20);
        assertEquals(20, comments(host, R.id.newest_detail_listView).size());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.newest_detail_footer_tv).getVisibility());
        host.step("newest_detail_listView#20");
        assertTrue(host.top() instanceof MoreCommentActivity);
        assertEquals("21条评论", text(R.id.more_comment_tab_top, host));
    }

    @Test
    public void shareGoesToEachOfTheFourPlatformsAndCancelOrBackClosesThePopup() throws Exception {
        NewsTabsTest.main(host);
        host.step("newest_lv#1");
        host.settle(100);
        String[] icons = {"ssdk_oks_classic_qq", "ssdk_oks_classic_qzone", "ssdk_oks_classic_wechat", "ssdk_oks_classic_wechatmoments"};
        String[] platforms = {"QQ", "QZONE", "WEIXIN", "WEIXIN_CIRCLE"};
        View dim = host.top().findViewById(R.id.info_detail_share_black_bg);
        // Each platform icon must produce its own share text and then close the popup with its dim
        // background.
        for (int i = 0; i < 4; i++) {
            host.step("newest_detail_share");
            assertEquals(View.VISIBLE, dim.getVisibility());
            host.step(icons[i]);
            assertEquals("分享到 " + platforms[i] + ": 城市美术馆春季大展开幕 / 精彩的世界，不同的见解，在这里开启艺术之旅 / "
                    + host.server.prefix() + "img/e57373.png / http://share.example/sharecontents/index.php?id=101", ShareAction.lastShare);
            assertEquals(View.GONE, dim.getVisibility());
        }
        host.step("newest_detail_share");
        host.step("share_cancel");
        assertEquals(View.GONE, dim.getVisibility());
        host.step("newest_detail_share");
        // Back with the popup open only closes the popup; the next back leaves the article.
        host.step("back");
        assertEquals(View.GONE, dim.getVisibility());
        assertTrue(host.top() instanceof InfoDetailActivity);
        host.step("back");
        assertTrue(host.top() instanceof MainActivity);
    }
}
