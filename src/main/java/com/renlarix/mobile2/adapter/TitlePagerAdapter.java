package com.renlarix.mobile2.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Endless focus carousel: page n shows image n % size. The same ImageView serves many pages, so
 * each view remembers the last page it was added for, and only that page's destroyItem removes it.
 */
public class TitlePagerAdapter extends PagerAdapter {
    private List<ImageView> list;
    private Map<View, Integer> lastPosition = new HashMap<>();

    public TitlePagerAdapter(List<ImageView> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A single image cannot stand on two pages at once, so it gets no endless paging.
        return list.size() > 1 ? Integer.MAX_VALUE : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = list.get(position % list.size());
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        container.addView(imageView);
        lastPosition.put(imageView, position);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Integer last = lastPosition.get(object);
        if (last != null && last == position) {
            container.removeView((View) object);
            lastPosition.remove(object);
        }
    }

    // The caller refills its list with new views, so every page is rebuilt.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
