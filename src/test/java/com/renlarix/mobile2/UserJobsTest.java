/*
 * Drives the Me tab against the stub server through a Start host. Helpers reach the main screen
 * with the update popup closed, log in by SMS code, read the user preferences, find the visible
 * tab fragment and sample avatar colours. The tests cover login and its countdown, the profile and
 * the four rows that open their screens, editing name, sex, signature and avatar and then logging
 * out, and the crop screen on a non-image file. They also cover feedback success and failure, the
 * about screen, the popular events page with sharing and APK download, and the help page.
 */
package com.renlarix.mobile2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.fragment.Information;
import com.renlarix.mobile2.fragment.Person_user;
import com.renlarix.mobile2.utils.SecretKey;
import com.umeng.socialize.ShareAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS login, the Me tab, profile edit, signature from Me, feedback, about, popular events, help. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserJobsTest {
    final Start host = new Start();

    @After
    public void stop() {
        host.server.stop();
    }

    /** The main screen with the update popup closed. */
    static MainActivity main(Start host) throws Exception {
        // MainScreenTest.main leaves the update popup open, and cancel closes it so taps reach the
        // main screen.
        MainScreenTest.main(host);
        host.step("cancel");
        return (MainActivity) host.top();
    }

    /** From the Me tab: the code is requested, read from the server's SMS log and typed in. */
    static void login(Start host, String phone) throws Exception {
        // Tapping the Me tab while logged out opens the login screen.
        host.step("rela_tag3");
        host.step("user_phone=" + phone);
        host.step("get_code_btn");
        host.settle(300);
        // The code is read from the stub, which keeps the last one sent to each phone.
        host.step("msg_code=" + ApiServer.lastSmsCode(phone));
        host.step("register_btn");
        // Gives the login request time to answer before the caller goes on.
        host.settle(500);
    }

    /**
     * The preferences that hold the logged-in user; logout must leave them empty.
     */
    static SharedPreferences user(Start host) {
        return host.app.getSharedPreferences("phoneNumber_info", Context.MODE_PRIVATE);
    }

    static String text(Start host, String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    static Class<?> shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only a visible fragment in R.id.container counts, so hidden tab fragments still held
            // by the manager are skipped; the method returns null if none is visible.
            if (f.getId() == R.id.container && f.isVisible()) return f.getClass();
        }
        return null;
    }

    /** The colour at the centre of what the ImageView shows. */
    static int centre(ImageView image) {
        Drawable d = image.getDrawable();
        // Draws the drawable at its own size into a fresh bitmap and samples the middle pixel: for
        // 120×80 that is pixel (60, 40).
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static boolean near(int colour, int r, int g, int b) {
        // Each channel must differ by less than 30. Against 0x5c (92), a red of 121 passes and 122
        // fails.
        return Math.abs(Color.red(colour) - r) < 30 && Math.abs(Color.green(colour) - g) < 30 && Math.abs(Color.blue(colour) - b) < 30;
    }

    @Test
    public void smsLoginRequestsACodeCountsDownAndLogsInToTheMeTab() throws Exception {
        MainActivity main = main(host);
        host.step("rela_tag3");
        assertTrue(host.top() instanceof LoginActivity);
        host.step("user_phone=13800000007");
        host.step("get_code_btn");
        host.settle(300);
        // Read after the code request: the button counts down and refuses taps meanwhile.
        Button button = (Button) host.view("get_code_btn");
        assertEquals("60秒", button.getText().toString());
        assertFalse(button.isClickable());
        host.settle(1600);
        // After another 1.6 seconds the count must still be in the fifties.
        assertTrue(button.getText().toString().matches("5\\d秒"));

        host.step("msg_code=" + ApiServer.lastSmsCode("13800000007"));
        host.step("register_btn");
        host.settle(500);
        // Logging in returns to the very MainActivity instance started first, not a new one.
        assertTrue(host.top() == main);
        assertEquals(Person_user.class, shown(main));
        assertEquals("13800000007", user(host).getString("userphone", ""));
        assertFalse(user(host).getString("usertoken", "").isEmpty());
        // The name shown is built from the stored user id.
        assertEquals("用户" + user(host).getString("userid", ""), text(host, "person_user_artSee"));
    }

    @Test
    public void meTabShowsAvatarNameSignatureAndItsFourRowsOpenTheirScreens() throws Exception {
        main(host);
        login(host, "13800000001");
        host.settle(800);
        assertEquals("画廊小王", text(host, "person_user_artSee"));
        assertEquals("每天看一场展览", text(host, "person_user_introduce"));
        // The avatar's centre must be near (92, 107, 192).
        assertTrue(near(centre((ImageView) host.view("user_header_icon")), 0x5c, 0x6b, 0xc0));
        String[] rows = {"user_rela1", "user_rela2", "user_text3", "user_text4"};
        Class<?>[] screens = {UserAdviceActivity.class, AboutActivity.class, PopularExerciseActivity.class, HelpCenterActivity.class};
        // rows[i] must open screens[i], and back must return to the main screen before the next
        // row is tried.
        for (int i = 0; i < rows.length; i++) {
            host.step(rows[i]);
            assertEquals(screens[i], host.top().getClass());
            host.step("back");
            assertTrue(host.top() instanceof MainActivity);
        }
    }

    @Test
    public void profileEditSavesNameSexSignatureAndACroppedAvatarThenLogsOut() throws Exception {
        MainActivity main = main(host);
        login(host, "13800000002");
        host.step("person_user_set");
        host.step("change_ac_nickName");
        // The edit field starts with the current nickname.
        assertEquals("艺评人李青", ((EditText) host.view("change_detail_editText")).getText().toString());
        host.step("change_detail_editText=青青");
        host.step("change_detail_save");
        assertEquals("青青", text(host, "change_ac_nickName"));
        host.step("change_ac_info_sex");
        host.step("sex_window_man_bt");
        assertEquals("男", text(host, "change_ac_info_sex"));
        host.step("change_ac_info_autograph");
        host.step("change_detail_editText=多看多写");
        host.step("change_detail_save");

        host.step("change_ac_info_header");
        // Picking from the album opens the crop screen; confirming there with drawing_right stores
        // an address under the server's up/ path.
        host.step("user_open_image_list");
        assertTrue(host.top() instanceof ClicpImageActivity);
        host.step("drawing_right");
        host.settle(500);
        SharedPreferences header = host.app.getSharedPreferences("imageHeaderUrl", Context.MODE_PRIVATE);
        String album = header.getString("imageHeaderPath", "");
        assertTrue(album.startsWith(host.server.prefix() + "up/"));
        host.step("change_ac_info_header");
        host.step("user_open_camera");
        assertTrue(host.top() instanceof ClicpImageActivity);
        host.step("drawing_right");
        host.settle(500);
        String camera = header.getString("imageHeaderPath", "");
        // A second avatar, taken from the camera, must replace the album one under the same key.
        assertNotEquals(album, camera);

        // Saving returns to the same MainActivity with the name, signature, sex and avatar
        // applied.
        host.step("change_ac_info_save");
        host.settle(500);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() == main);
        assertEquals("青青", text(host, "person_user_artSee"));
        assertEquals("多看多写", text(host, "person_user_introduce"));
        assertEquals(camera, user(host).getString("userheadimg", ""));
        assertEquals("男", user(host).getString("usersex", ""));
        // The camera avatar's centre must be near (250, 200, 60).
        assertTrue(near(centre((ImageView) host.view("user_header_icon")), 250, 200, 60));
        try (InputStream served = new URL(camera).openStream()) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the server holds a JPEG at that
            // address.
            assertEquals(0xFF, served.read());
            assertEquals(0xD8, served.read());
        }

        host.step("person_user_set");
        // Logging out shows the first tab, empties the user preferences and sends the Me tab back
        // to login.
        host.step("back_login");
        host.settle(300);
        assertEquals("您已退出登录", ShadowToast.getTextOfLatestToast());
        assertEquals(Information.class, shown(main));
        assertTrue(user(host).getAll().isEmpty());
        host.step("rela_tag3");
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void theCropScreenOpensForAFileThatIsNoImageAndKeepsItsButtonAboveAKeyBar() throws Exception {
        main(host);
        Point size = new Point();
        // The real size is read first, before the bar is added to the display.
        ShadowDisplay.getDefaultDisplay().getRealSize(size);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(size.y + 96); // a virtual key bar
        File note = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/note.jpg");
        note.getParentFile().mkdirs();
        // A file named .jpg that holds text instead of image data.
        Files.write(note.toPath(), "不是图片".getBytes("UTF-8"));
        Intent crop = new Intent(host.app, ClicpImageActivity.class).putExtra("header_filePath", note.getPath());
        // Built outside the host; setup runs the activity through create, start and resume.
        View button = Robolectric.buildActivity(ClicpImageActivity.class, crop).setup().get().findViewById(R.id.drawing_right);
        host.settle(300);
        // The button must keep its 40 dp height, which is 80 px at density 2.
        assertEquals(Math.round(40 * host.app.getResources().getDisplayMetrics().density), button.getHeight());
    }

    @Test
    public void signatureEditedStraightFromTheMeTabShowsThere() throws Exception {
        main(host);
        login(host, "13800000003");
        host.step("person_user_paint");
        // person_user_paint opens the same edit screen, titled for the signature and filled with
        // the current one.
        assertEquals("个性签名", text(host, "change_detail_title"));
        assertEquals("藏品会说话", ((EditText) host.view("change_detail_editText")).getText().toString());
        host.step("change_detail_editText=每件都有故事");
        host.step("change_detail_save");
        // Saving returns straight to the Me tab, which shows the new signature.
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("每件都有故事", text(host, "person_user_introduce"));
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsOneTheServerKeeps() throws Exception {
        main(host);
        login(host, "13800000001");
        host.step("user_rela1");
        host.step("post_button");
        // An empty text is refused; the server receives only the single feedback sent below.
        assertEquals("反馈为空", ShadowToast.getTextOfLatestToast());
        host.step("user_advice_et=希望多一些直播");
        host.step("post_button");
        host.settle(500);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // A sent feedback clears the field.
        assertEquals("", text(host, "user_advice_et"));
        Map<String, String> sent = host.server.feedback().get(0);
        // The stub kept one entry, with the text under "c", the phone under "p" and the app
        // version under "v".
        assertEquals(1, host.server.feedback().size());
        assertEquals("希望多一些直播", sent.get("c"));
        assertEquals("13800000001", sent.get("p"));
        assertEquals("10.016", sent.get("v"));

        host.step("user_advice_et=再发一次");
        WebBean.PREFIX = "http://127.0.0.1:1/api/"; // the network is down: nothing answers
        // A failed send keeps the text in the field so it can be tried again.
        host.step("post_button");
        host.settle(500);
        assertEquals("反馈失败", ShadowToast.getTextOfLatestToast());
        assertEquals("再发一次", text(host, "user_advice_et"));
    }

    @Test
    public void aboutShowsVersionAndIntroductionAndItsBackCloses() throws Exception {
        main(host);
        login(host, "13800000001");
        host.step("user_rela2");
        // The version label joins its caption with the app version, 10.016.
        assertEquals("系统版本号10.016", text(host, "version_code"));
        // The introduction begins with two full-width spaces as indentation.
        assertTrue(text(host, "about_us_introduce").startsWith("　　艺次元是一款"));
        host.step("about_back_rela");
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void popularEventsPageLoadsSharesItsTitleAndMetaAndDownloadsAnApkLink() throws Exception {
        main(host);
        login(host, "13800000001");
        host.step("user_rela3");
        host.settle(800);
        WebView page = (WebView) host.view("popular_webView");
        // The page address is the server prefix, then the page path, then the interface key.
        String url = host.server.prefix() + "html/hd.php?a=list&k=" + SecretKey.getSecretKey(host.app);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        host.step("popular_share");
        host.step("ssdk_oks_classic_wechat");
        // ShareAction.lastShare records the platform, then the title, text, image and link joined
        // by " / ".
        assertEquals("分享到 WEIXIN: 热聚活动 / 最新的艺术活动，一起来参加 / " + host.server.prefix() + "img/e91e63.png / " + url,
                ShareAction.lastShare);

        // The WebViewClient is handed an .apk link as if the page had followed it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, host.server.prefix() + "files/arttools.apk");
        host.settle(1000);
        // The download is saved as artTools.apk, 48 × 1024 bytes long, and the first started
        // intent points at it.
        File apk = new File(Environment.getExternalStorageDirectory(), "artTools.apk");
        assertEquals(48 * 1024, apk.length());
        assertEquals(apk.getAbsolutePath(), host.asked.get(0).getData().getPath());
    }

    @Test
    public void helpCentreShowsTheHelpPage() throws Exception {
        main(host);
        login(host, "13800000001");
        host.step("user_rela4");
        host.settle(300);
        WebView page = (WebView) host.view("help_webView");
        assertEquals(host.server.prefix() + "html/help/apphelp.php?a=list&k=" + SecretKey.getSecretKey(host.app),
                shadowOf(page).getLastLoadedUrl());
        // The second element of the entry that host.pages keeps for this WebView must contain
        // "如何登录".
        assertTrue(host.pages.get(page)[1].contains("如何登录"));
        host.step("help_back_rela");
        assertTrue(host.top() instanceof MainActivity);
    }
}
