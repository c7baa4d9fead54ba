/*
 * Shows two child fragments in a swipeable pager under a tab strip of the two titles in tags,
 * keeping the selected title enlarged. onCreateView finds the views, then fills the pager, then
 * builds the tab strip and binds it to the pager, and finally enlarges the default title. The
 * later steps use the views that dealView finds, and dataDefault reads titles that the navigator
 * adapter has already stored in list. The field tag holds the index of the enlarged title, and
 * both title clicks and page swipes update it by the same rule.
 */
package com.renlarix.mobile2.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renlarix.mobile2.R;
import com.renlarix.mobile2.adapter.MainPagerAdapter;
import com.renlarix.mobile2.fragment.video.Living;
import com.renlarix.mobile2.fragment.video.NewRecoding;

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

public class VideoAndAudio extends Fragment{

    LinearLayout.LayoutParams params;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * Title views in the order getTitleView created them, so position i is assumed to be the title
     * for page i. Both listeners and dataDefault look titles up here by index.
     */
    private List<SimplePagerTitleView> list;
    private View view;
    private String[] tags = {"点播","直播"};
    private List<String> list_tag = Arrays.asList(tags);;
    private List<Fragment> list_frag;
    /**
     * Index of the title now shown at 18sp, while every other title is 15sp. It starts at 0, the
     * first page.
     */
    private int tag = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_video_and_audio, container, false);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The order matters: dealView sets magicIndicator and viewPager, which dealFragment and
        // initMagicIndicator both use.
        dealView();
        dealFragment();
        initMagicIndicator();
        dataDefault();
        return view;
    }

    private void dataDefault()
    {
        // Enlarges the starting title without shrinking any other. This only works after the
        // navigator has added the titles to list.
        list.get(tag).setTextSize(18);
        //设置tag默认为数据第一项
    }
    private void initMagicIndicator() {
        // Cleared here so that getTitleView fills it from index 0 while the navigator builds its
        // titles.
        list = new ArrayList<>();
        magicIndicator.setBackgroundColor(Color.parseColor("#ffffff"));
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // Adjust mode spreads the titles across the width of the strip, inside the 140px padding
        // on each side.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setPadding(140, 0, 140, 0);    //设置间距
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // One title per entry in list_tag, which gives 2 here. Keep this matched to the
                // two fragments in list_frag.
                return list_tag == null ? 0 : list_tag.size();
            }
            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView
                        = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(list_tag.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#777777"));
                simplePagerTitleView
                        .setSelectedColor(getActivity().getResources()
                                .getColor(R.color.theme));
                // Each created title is stored so the listeners can resize it later.
                list.add(simplePagerTitleView);
                simplePagerTitleView.setTag(index);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching the page also fires onPageSelected. That handler applies the
                        // same tag check, so the resize happens only once whichever listener runs
                        // first.
                        viewPager.setCurrentItem(index);
                        Log.d("TAG", "onClick: "+index);
                        // Resizing only on a change keeps a repeated tap from shrinking the title
                        // that is already selected. For example, with tag 0, tapping index 1
                        // enlarges list[1], shrinks list[0] and sets tag to 1.
                        if (tag != index) {
                            list.get(index).setTextSize(18);
                            list.get(tag).setTextSize(15);
                            tag = index;
                        }
                    }
                });
                return simplePagerTitleView;
            }
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(getActivity().getResources()
                        .getColor(R.color.theme));
                // Moves each end of the underline 80px in from the title edges, which makes the
                // line shorter than its title.
                indicator.setXOffset(80);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);       //viewpager和indicator相互绑定，将中间部分绑定后，左右移动子视图，下方指示器起到联动作用
    }

    private void dealFragment()
    {
        list_frag = new ArrayList<>();
        NewRecoding newRecoding = new NewRecoding();
        Living living = new Living();
        // The insertion order sets the page order: NewRecoding is page 0 and Living is page 1,
        // matching the titles at the same positions in tags.
        list_frag.add(newRecoding);
        list_frag.add(living);
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager(),list_frag));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            //ViewPager页面选中时,同步修改对应的标题标签
            public void onPageSelected(int position) {
                // The same resize rule as the title click, applied when a swipe changes the page.
                // For example, swiping from page 1 back to 0 enlarges list[0], shrinks list[1] and
                // sets tag to 0.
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

    private void dealView()
    {
        magicIndicator = (MagicIndicator)view.findViewById(R.id.vaa_indicator);
        viewPager = (ViewPager)view.findViewById(R.id.vaa_pager);
    }

}
