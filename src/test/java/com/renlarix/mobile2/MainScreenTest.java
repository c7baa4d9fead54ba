/*
 * Robolectric tests of the main screen's three tabs, the login screen put in front of the user tab
 * while logged out, and the double Back that closes the app. main skips the first-start path and
 * shown reports which fragment is visible in the container.
 */
package com.renlarix.mobile2;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.renlarix.mobile2.fragment.Information;
import com.renlarix.mobile2.fragment.Person_user;
import com.renlarix.mobile2.fragment.VideoAndAudio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The three tabs, the login screen in front of Me, and Back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    final Start host = new Start();

    @After
    public void stop() {
        host.server.stop();
    }

    /** A later start: past the splash, straight to the main screen (with the update popup the server offers). */
    static MainActivity main(Start host) throws Exception {
        // Marks the app as started before, so launch goes past the splash; 3.5 s gives start-up
        // time to reach the main screen.
        host.app.getSharedPreferences("isFirst", Context.MODE_PRIVATE).edit().putString("first", "firstComing").commit();
        host.launch("");
        host.settle(3500);
        return (MainActivity) host.top();
    }

    static Class<?> shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only a visible fragment in the container counts, since hidden tab fragments can stay
            // in the manager; null means none is shown.
            if (f.getId() == R.id.container && f.isVisible()) return f.getClass();
        }
        return null;
    }

    @Test
    public void tabsSwitchAndMeAsksForALoginFirst() throws Exception {
        MainActivity main = main(host);
        assertEquals(Information.class, shown(main));
        host.step("rela_tag2");
        host.settle(300);
        assertEquals(VideoAndAudio.class, shown(main));
        host.step("rela_tag3");
        assertTrue(host.top() instanceof LoginActivity);
        host.step("tourist_mode");
        host.settle(300);
        // Tourist mode returns to the tab shown before, not to the user tab.
        assertEquals(VideoAndAudio.class, shown(main));

        host.app.getSharedPreferences("phoneNumber_info", Context.MODE_PRIVATE).edit().putString("userphone", "13800000001").commit();
        host.step("tab_user_text");
        host.settle(300);
        assertEquals(Person_user.class, shown(main));
        host.step("tab_newest");
        host.settle(300);
        assertEquals(Information.class, shown(main));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = main(host);
        // Dismisses the update popup first, so the backs reach the main screen.
        host.step("cancel");
        host.step("back");
        assertEquals("再按一次退出艺次元", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second back, within two seconds of the first, finishes the activity.
        host.step("back");
        assertTrue(main.isFinishing());
    }
}
