/*
 * Drives the app from a cold start through a Start host. The splash shows the version, then hands
 * over to a three-page intro. Leaving the intro by skip, by enter or by a left swipe on its last
 * page opens MainActivity. It also stores "firstComing" under "first" in the "isFirst"
 * preferences, so a later start goes straight to MainActivity. Backing out of the splash leaves no
 * screen open once the delay has passed.
 */
package com.renlarix.mobile2;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Splash, the first-run intro and its ways into the main screen, remembered for the next start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    final Start host = new Start();

    @After
    public void stop() {
        // Stops the host's stub server after each test.
        host.server.stop();
    }

    @Test
    public void splashShowsVersionThenIntroThenMainAndALaterStartSkipsTheIntro() throws Exception {
        WelcomeActivity splash = (WelcomeActivity) host.launch("");
        assertEquals("V 10.016", ((TextView) splash.findViewById(R.id.velCome_version)).getText().toString());
        // Lets 3.5 seconds of scheduled work run; the tests rely on this to cover the splash
        // hand-over.
        host.settle(3500);
        assertTrue(host.top() instanceof FirstComing);
        ViewPager pager = (ViewPager) host.top().findViewById(R.id.first_vp);
        assertEquals(3, pager.getAdapter().getCount());
        host.step("firstComing_skip");
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("firstComing", host.app.getSharedPreferences("isFirst", Context.MODE_PRIVATE).getString("first", ""));

        // A second host over the same application reads the preference written above, and it is
        // pointed at the first host's server.
        Start later = new Start();
        later.launch(host.server.prefix());
        later.settle(3500);
        assertTrue(later.top() instanceof MainActivity);
    }

    @Test
    public void backingOutOfTheSplashOpensNoScreenLater() throws Exception {
        host.launch("");
        host.step("back");
        host.settle(3500);
        // Backing out before the hand-over means nothing is on top, even after the delay.
        assertNull(host.top());
    }

    @Test
    public void enterShowsOnTheLastPageOnlyAndBothItAndALeftSwipeThereEnter() throws Exception {
        host.launch("");
        host.settle(3500);
        ViewPager pager = (ViewPager) host.top().findViewById(R.id.first_vp);
        View enter = host.top().findViewById(R.id.firstComing_into);
        assertEquals(View.GONE, enter.getVisibility());
        // Index 2 is the last of the three pages, and only there does the enter button become
        // visible.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        host.step("firstComing_into");
        assertTrue(host.top() instanceof MainActivity);

        // Clearing the flag makes the next start show the intro again.
        host.app.getSharedPreferences("isFirst", Context.MODE_PRIVATE).edit().clear().commit();
        Start again = new Start();
        again.launch(host.server.prefix());
        again.settle(3500);
        pager = (ViewPager) again.top().findViewById(R.id.first_vp);
        pager.setCurrentItem(1);
        swipeLeft(pager);
        // A left swipe on page 1 leaves the intro open.
        assertTrue(again.top() instanceof FirstComing);
        pager.setCurrentItem(2);
        swipeLeft(pager);
        again.follow();
        assertTrue(again.top() instanceof MainActivity);
    }

    /**
     * Sends a down at x 300 and an up at x 100 on the same row, 100 ms apart, with no move events
     * between: a 200 px leftward fling.
     */
    static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
    }
}
