/*
 * Builds a tabbed page of seven news category fragments: a ViewPager holds the fragments and a
 * MagicIndicator strip above it shows one title per tag. onCreateView must run initView first,
 * because initFragment and initMagicIndicator both use the views it looks up. dataDefault runs
 * last, because it reads title views that exist only once the navigator has built them. The field
 * tag and the list of title views are shared by the swipe listener and the title click listener,
 * which both enlarge the newly chosen title and shrink the previous one, so the highlight follows
 * the page however it was chosen.
 */
package com.renlarix.mobile2.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlarix.mobile2.R;
import com.renlarix.mobile2.adapter.MainPagerAdapter;
import com.renlarix.mobile2.fragment.newest.CollectionFragment;
import com.renlarix.mobile2.fragment.newest.CommentFragment;
import com.renlarix.mobile2.fragment.newest.FashionFragment;
import com.renlarix.mobile2.fragment.newest.HotFragment;
import com.renlarix.mobile2.fragment.newest.InterviewFragment;
import com.renlarix.mobile2.fragment.newest.ShowFragment;
import com.renlarix.mobile2.fragment.newest.TrailerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class Information extends Fragment {

    private View view;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * Title order must match the order in which initFragment adds pages, since titles and pages
     * are paired by index.
     */
    private String[] tags = {"热门", "展览", "评论", "预告", "专访", "时尚", "收藏鉴赏",};
    private List<String> list_tag = Arrays.asList(tags);
    private List<Fragment> list_frag;
    /**
     * Title views in the order getTitleView created them; list.get(i) is treated as the title of
     * page i.
     */
    private List<SimplePagerTitleView> list;

    /**
     * Index of the title currently shown at size 18; starts at 0, the page the pager shows first.
     */
    private int tag = 0;
    private HotFragment hotFragment;
    private ShowFragment showFragment;
    private CommentFragment commentFragment;
    private TrailerFragment trailerFragment;
    private InterviewFragment interviewFragment;
    private FashionFragment fashionFragment;
    private CollectionFragment collectionFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_information, container, false);
        initView();

        initFragment();
        initMagicIndicator();
        dataDefault();

        return view;
    }


    private void dataDefault() {
        // Enlarges only the initial title; the others keep the size they were created with until a
        // selection shrinks one to 15.
        list.get(tag).setTextSize(18);

    }

    private void initFragment() {
        if (list_frag == null) {
            list_frag = new ArrayList<>();
        }
        list_frag.clear();
        hotFragment = new HotFragment();
        showFragment = new ShowFragment();
        commentFragment = new CommentFragment();
        trailerFragment = new TrailerFragment();
        interviewFragment = new InterviewFragment();
        fashionFragment = new FashionFragment();
        collectionFragment = new CollectionFragment();
        list_frag.clear();
        // Pages are added in the same order as tags, so for example index 2 is CommentFragment
        // under the third tag.
        list_frag.add(hotFragment);
        list_frag.add(showFragment);
        list_frag.add(commentFragment);
        list_frag.add(trailerFragment);
        list_frag.add(interviewFragment);
        list_frag.add(fashionFragment);
        list_frag.add(collectionFragment);
        // The child fragment manager keeps the page fragments nested in this fragment's lifecycle.
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager(), list_frag));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Skips re-selecting the current page. Otherwise the new title grows to 18, the
                // old one drops to 15 and tag moves: swiping from 0 to 1 resizes titles 1 and 0
                // and sets tag to 1.
                if (tag != position) {
                    list.get(position).setTextSize(18);
                    list.get(tag).setTextSize(15);
                    tag = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initMagicIndicator() {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        magicIndicator.setBackgroundColor(Color.parseColor("#ffffff"));


        CommonNavigator commonNavigator = new CommonNavigator(getActivity());

        commonNavigator.setRightPadding(15);
        commonNavigator.setLeftPadding(25);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return list_tag == null ? 0 : list_tag.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);

                colorTransitionPagerTitleView.setText(list_tag.get(index));
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#777777"));
                colorTransitionPagerTitleView.setSelectedColor(getActivity().getResources().getColor(R.color.theme));
                // Appending here is what fills list, so its indexes line up with pages only when
                // titles are created once each, in index order.
                list.add(colorTransitionPagerTitleView);
                colorTransitionPagerTitleView.setTag(index);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Switching the page can also fire onPageSelected. Whichever handler
                        // updates tag first does the resizing; the guard below then finds tag
                        // equal to index and does nothing, so the titles are resized once.
                        viewPager.setCurrentItem(index);
                        Log.d("TAG", "onClick: " + index);

                        if (tag != index) {
                            list.get(index).setTextSize(18);
                            list.get(tag).setTextSize(15);
                            tag = index;
                        }


                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(getActivity().getResources().getColor(R.color.theme));
                indicator.setXOffset(15);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator so the line and title
        // colors track swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }


    private void initView() {
        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) view.findViewById(R.id.magic_pager);
    }

}
