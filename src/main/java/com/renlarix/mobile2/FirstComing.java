/*
 * Shows three full-screen welcome images in a ViewPager with a circle indicator, then opens
 * MainActivity and writes a flag into the "isFirst" preferences. There are three ways out: the
 * skip image, the firstComing_into image that fades in on the last page, and a left swipe of more
 * than 50 px on the last page, detected by a touch listener. Each way out calls finish, writes the
 * flag and starts MainActivity, in that order. pagerNum, kept current by the page change listener,
 * tells the touch listener which page is showing.
 */
package com.renlarix.mobile2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlarix.mobile2.adapter.PagerImageAdapter;
import com.renlarix.mobile2.app.MyApplication;
import com.renlarix.mobile2.utils.HiddenTopBar;
import com.renlarix.mobile2.utils.HuaWeiPhone;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

/**
 * 第一次进入软件的欢迎页面!
 * <p>
 * 此Activity依然采用ViewPager+MagicIndicator组合实现!
 */
public class FirstComing extends AppCompatActivity implements View.OnClickListener
{

    private ImageView firstComing_skip;

    private ViewPager viewPager;

    /**
     * Page order follows this array; the checks against page 2 assume exactly three entries.
     */
    private int[] images = {R.mipmap.w_two, R.mipmap.w_one, R.mipmap.w_three};

    private List<ImageView> image_list;

    private PagerImageAdapter adapter;

    /**
     * Touch x positions at finger down and finger up, compared to measure a swipe.
     */
    private float x1 = 0;
    private float x2 = 0;

    private ImageView firstComing_into;

    /**
     * Index of the selected page; it stays 0 until the first page change.
     */
    private int pagerNum = 0;

    private MagicIndicator firstComing_magic_indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //动态隐藏顶部状态栏和底部虚拟键
        HiddenTopBar.hidden(FirstComing.this);
        setContentView(R.layout.activity_first_coming);
        if (MyApplication.checkActivity(this)) {
            MyApplication.setActivity(this);
        }
        //华为手机要让底部虚拟键盘覆盖页面的部分视图!
        HuaWeiPhone.huaWeiSet(findViewById(R.id.first_rootView), FirstComing.this);

        initView();

    }

    private void setFirstComingTag()
    {
        SharedPreferences share = getSharedPreferences("isFirst", MODE_PRIVATE);
        SharedPreferences.Editor editors = share.edit();
        editors.putString("first", "firstComing");
        // commit writes synchronously, so the flag is stored before MainActivity starts.
        editors.commit();
    }

    private void initView()
    {
        firstComing_skip = (ImageView) findViewById(R.id.firstComing_skip);
        viewPager = (ViewPager) findViewById(R.id.first_vp);
        firstComing_into = (ImageView) findViewById(R.id.firstComing_into);
        firstComing_magic_indicator = (MagicIndicator) findViewById(R.id.firstComing_magic_indicator);

        firstComing_skip.setOnClickListener(this);
        firstComing_into.setOnClickListener(this);
        // Stays hidden until the last page is selected.
        firstComing_into.setVisibility(View.GONE);

        initViewPager();

        initMagicIndicator();

    }

    private void initViewPager()
    {

        image_list = new ArrayList<>();
        // One ImageView per drawable, at the same index as its page.
        for (int i = 0; i < images.length; i++)
        {
            ImageView img = new ImageView(FirstComing.this);
            img.setImageResource(images[i]);
            dealImage(img);
            image_list.add(img);
        }

        adapter = new PagerImageAdapter(image_list);

        viewPager.setAdapter(adapter);

        // Runs after setAdapter; initView calls it again afterwards, and each call sets a new
        // navigator on the indicator.
        initMagicIndicator();

        viewPager.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        x1 = event.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                        // A left swipe makes x1 larger than x2. Down at 600 and up at 500 gives
                        // 100, over the 50 px threshold; right swipes give negative values, and
                        // taps give values near zero.
                        x2 = event.getX();

                            /*第三页向左滑动才可以进入到app*/
                        if (pagerNum == 2 && x1 - x2 > 50)
                        {
                            // finish only schedules teardown, so the flag write and startActivity
                            // below still run.
                            FirstComing.this.finish();
                            setFirstComingTag();
                            startActivity(new Intent(FirstComing.this, MainActivity.class));
                        }
                        break;
                }
                // Returning false lets the ViewPager still receive every event and page as usual.
                return false;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Index 2 is the third and last page.
                if (position == 2)
                {
                    firstComing_into.setVisibility(View.VISIBLE);
                    //  设置动画
                    AnimationSet set4 = new AnimationSet(true);
                    //透明度
                    AlphaAnimation aa = new AlphaAnimation(0, 1);
                    aa.setDuration(1000);// 设置动画显示时间
                    aa.setFillAfter(false);//动画结束时不保持终止状态
                    set4.addAnimation(aa);
                    // Fades from transparent to opaque over one second. The end state matches
                    // normal opacity, so not keeping it changes nothing visible.
                    firstComing_into.startAnimation(set4);
                }
                else
                {
                    firstComing_into.setVisibility(View.GONE);
                }
                // Stored on every selection, so the touch listener sees the new page on the next
                // finger lift.
                pagerNum = position;
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    private void dealImage(ImageView iv)
    {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Margins are in pixels, not dp, so the side gap varies with screen density.
        lp.setMargins(27, 0, 27, 0);

        iv.setLayoutParams(lp);
    }

    private void initMagicIndicator()
    {
        CircleNavigator circleNavigator = new CircleNavigator(this);
        // One circle per image, so the indicator follows the array length.
        circleNavigator.setCircleCount(images.length);
        circleNavigator.setCircleColor(Color.BLACK);
        circleNavigator.setCircleClickListener(new CircleNavigator.OnCircleClickListener()
        {
            @Override
            public void onClick(int index)
            {
                // Tapping a circle jumps to its page, which fires onPageSelected just as a swipe
                // does.
                viewPager.setCurrentItem(index);
            }
        });
        firstComing_magic_indicator.setNavigator(circleNavigator);
        // Binding makes the indicator follow the pager's scrolling and selection.
        ViewPagerHelper.bind(firstComing_magic_indicator, viewPager);
    }

    @Override
    public void onClick(View v)
    {

        // All three ids lead to the same exit; initView attaches this listener only to
        // firstComing_skip and firstComing_into.
        switch (v.getId())
        {

            case R.id.firstComing_skip:
                finish();
                setFirstComingTag();
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.firstComing_rela_skip:
                finish();
                setFirstComingTag();
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.firstComing_into:
                finish();
                setFirstComingTag();
                startActivity(new Intent(this, MainActivity.class));
                break;
        }

    }
}
