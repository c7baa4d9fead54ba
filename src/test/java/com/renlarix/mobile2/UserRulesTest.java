/*
 * Drives the app through a Start host under Robolectric and checks the rules behind the user
 * screens by the latest toast, the stub server's records, the user preferences and the top
 * activity. Each test gets its own host from the field and reaches the main screen through
 * UserJobsTest.main. The @After method stops the host's server, which the shown Start code sets
 * only when launch runs without a prefix.
 */
package com.renlarix.mobile2;

import com.renlarix.mobile2.utils.Version;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

import static com.renlarix.mobile2.UserJobsTest.login;
import static com.renlarix.mobile2.UserJobsTest.main;
import static com.renlarix.mobile2.UserJobsTest.text;
import static com.renlarix.mobile2.UserJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the user jobs rest on: phone number, SMS code, token, nickname clash, version label. */
@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {
    /**
     * JUnit builds a new instance for each test, so every test has its own activity stack, server
     * and toast count.
     */
    final Start host = new Start();

    @After
    public void stop() {
        // The stub server the test ran against is stopped after each test.
        host.server.stop();
    }

    /**
     * Opens the nickname editor, types the name and saves twice: first in the editor, then on the
     * user info screen. The final 500 ms lets the server's reply and its toast arrive before the
     * caller asserts.
     */
    void saveNickname(String name) throws Exception {
        host.step("change_ac_nickName");
        host.step("change_detail_editText=" + name);
        host.step("change_detail_save");
        host.step("change_ac_info_save");
        host.settle(500);
    }

    @Test
    public void aBadPhoneNumberGetsNoCodeAndTheLoginButtonNamesWhatIsMissing() throws Exception {
        main(host);
        // Opens the login screen, where the phone and code fields live.
        host.step("rela_tag3");
        // Eleven digits, but the app refuses this number before sending anything: no SMS code is
        // recorded for it, and the button keeps its label.
        host.step("user_phone=23800000000");
        host.step("get_code_btn");
        host.settle(300);
        assertEquals("手机号码填写有误，请重新填写！", ShadowToast.getTextOfLatestToast());
        assertNull(ApiServer.lastSmsCode("23800000000"));
        assertEquals("发送验证码", text(host, "get_code_btn"));

        // Each register tap should stop at a different check, in this order: empty phone, short
        // phone, then a valid phone with an empty code.
        host.step("user_phone=");
        host.step("msg_code=123456");
        host.step("register_btn");
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        host.step("user_phone=1380000");
        host.step("register_btn");
        assertEquals("手机号填写有误", ShadowToast.getTextOfLatestToast());
        host.step("user_phone=13800000008");
        host.step("msg_code=");
        host.step("register_btn");
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        host.settle(300);
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void aWrongCodeIsRefusedWithItsMessageAndStoresNothing() throws Exception {
        main(host);
        host.step("rela_tag3");
        host.step("user_phone=13800000009");
        host.step("get_code_btn");
        host.settle(300);
        String code = ApiServer.lastSmsCode("13800000009");
        // Keeps the first five digits and changes the sixth, so the code always differs from the
        // real one: 123450 becomes 123451, and 123456 becomes 123450.
        host.step("msg_code=" + code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        host.step("register_btn");
        host.settle(500);
        assertEquals("验证码或手机号错误，请检查重新输入！", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof LoginActivity);
        assertTrue(user(host).getAll().isEmpty());
    }

    @Test
    public void aSaveWithAStaleTokenFailsAndKeepsTheOldName() throws Exception {
        main(host);
        login(host, "13800000001");
        // Replaces only the stored token, so the app still counts as logged in but the server
        // refuses the save.
        user(host).edit().putString("usertoken", "stale").commit();
        host.step("person_user_set");
        saveNickname("小王");
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof ChangeUserInfoActivity);
        assertEquals("画廊小王", user(host).getString("username", ""));
    }

    @Test
    public void anotherUsersNicknameIsRefusedButOnesOwnIsNot() throws Exception {
        main(host);
        login(host, "13800000002");
        host.step("person_user_set");
        // 画廊小王 is the name another user holds, so the server refuses it; this user's own name is
        // accepted on the next save.
        saveNickname("画廊小王");
        assertEquals("该昵称已被使用,请更换昵称", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof ChangeUserInfoActivity);
        assertEquals("艺评人李青", user(host).getString("username", ""));

        saveNickname("艺评人李青");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void theVersionLabelShowsThreeDecimalsOnLoginAndAboutAndInFeedback() throws Exception {
        main(host);
        // The label pads the saved 10.25 to three decimals, 10.250, both on screen and in the
        // feedback's v field.
        Version.saveLocalVersion(host.app, 10.25f);
        host.step("rela_tag3");
        assertEquals("系统版本号10.250", text(host, "login_version_code"));
        // Leaves the login screen as a tourist before the helper logs in.
        host.step("tourist_mode");
        login(host, "13800000003");
        host.step("user_rela2");
        assertEquals("系统版本号10.250", text(host, "version_code"));
        host.step("back");
        host.step("user_rela1");
        host.step("user_advice_et=版本");
        host.step("post_button");
        host.settle(500);
        // The first feedback record the stub server stored.
        assertEquals("10.250", host.server.feedback().get(0).get("v"));
    }
}
