/*
 * Pages a fixed list of ImageViews. Each page that comes into range gets a fresh RelativeLayout
 * wrapper, and that wrapper is removed when the page leaves. Because the wrapper, not the image,
 * is the page object, isViewFromObject and destroyItem both work on the wrapper.
 */
package com.renlarix.mobile2.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * One page per ImageView. Each image is wrapped in a RelativeLayout so that its
 * RelativeLayout.LayoutParams (with the side margins) apply.
 */
public class PagerImageAdapter extends PagerAdapter {
    private List<ImageView> list;

    public PagerImageAdapter(List<ImageView> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = list.get(position);
        // A view can have only one parent, and the image may still sit in an earlier page's
        // wrapper, so it is detached before being added to the new one.
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        RelativeLayout rela = new RelativeLayout(container.getContext());
        rela.addView(imageView);
        container.addView(rela);
        // The wrapper returned here is the object destroyItem later receives.
        return rela;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
