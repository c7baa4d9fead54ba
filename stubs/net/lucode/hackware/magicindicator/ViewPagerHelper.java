// Stand-in for MagicIndicator's ViewPagerHelper, with the app's myBind for pagers that run past the dot count.
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

public class ViewPagerHelper {
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
    }

    /** Like bind, but passes the page position modulo count. */
    public static void myBind(final MagicIndicator magicIndicator, ViewPager viewPager, final int count) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (count > 0) {
                    magicIndicator.onPageSelected(position % count);
                }
            }
        });
    }
}
