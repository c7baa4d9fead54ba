/*
 * Binds VideoBean records to rows showing a cover image, play time, title, author, add date, hit
 * count and like count. getView inflates a row only when no recycled view is given, stores its
 * children in a MyGVViewHolder tag, and sizes the cover to a 16:9 box from the screen width at
 * that moment. Each bind then refills all text, reloads the cover through Glide and reapplies the
 * icon font from MyTypeFace. The activity is needed only to read the display width and to obtain
 * the icon font.
 */
package com.renlarix.mobile2.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlarix.mobile2.R;
import com.renlarix.mobile2.bean.VideoBean;
import com.renlarix.mobile2.single.MyInflater;
import com.renlarix.mobile2.single.MyTypeFace;
import com.renlarix.mobile2.utils.ModifyTime;
import com.renlarix.mobile2.utils.NetWork;
import com.renlarix.mobile2.view.MyImageView;

import java.util.List;

public class RecodingAdapter extends BaseAdapter {
    /**
     * Held by reference, and getCount and getItem read it directly, so changes show only after
     * notifyDataSetChanged.
     */
    private List<VideoBean> list;
    private LayoutInflater inflater;
    private Context context;
    private Activity activity;

    public RecodingAdapter(Context context, List<VideoBean> list, Activity activity) {
        this.context = context;
        this.list = list;
        this.activity = activity;
        this.inflater = MyInflater.getInstance(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyGVViewHolder viewHolder;
        // Only fresh rows are measured and tagged; recycled rows keep the holder and image size
        // set when they were created.
        if (convertView == null) {
            viewHolder = new MyGVViewHolder();
            convertView = this.inflater.inflate(R.layout.recoding_listview_item, parent, false);
            viewHolder.recoding_item_image_rela = (RelativeLayout) convertView.findViewById(R.id.recoding_item_image_rela);
            viewHolder.recoding_item_image = (MyImageView) convertView.findViewById(R.id.recoding_item_image);
            viewHolder.recoding_item_image_center = (TextView) convertView.findViewById(R.id.recoding_item_image_center);
            viewHolder.recoding_item_play_time = (TextView) convertView.findViewById(R.id.recoding_item_play_time);
            viewHolder.recoding_item_introduce = (TextView) convertView.findViewById(R.id.recoding_item_introduce);
            viewHolder.recoding_item_author_tv = (TextView) convertView.findViewById(R.id.recoding_item_author_tv);
            viewHolder.recoding_item_date = (TextView) convertView.findViewById(R.id.recoding_item_date);
            viewHolder.recoding_item_see_ic = (TextView) convertView.findViewById(R.id.recoding_item_see_ic);
            viewHolder.recoding_item_see_tv = (TextView) convertView.findViewById(R.id.recoding_item_see_tv);
            viewHolder.recoding_item_zan_ic = (TextView) convertView.findViewById(R.id.recoding_item_zan_ic);
            viewHolder.recoding_item_zan_tv = (TextView) convertView.findViewById(R.id.recoding_item_zan_tv);

            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;  //屏幕宽度（像素）

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            // Height in px from integer math, e.g. a 720 px wide screen gives 720 * 9 / 16 = 405
            // px, keeping the cover at 16:9 across the full width.
            params.height = width * 9 / 16;
            viewHolder.recoding_item_image.setLayoutParams(params);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyGVViewHolder) convertView.getTag();
        }
        // The load is capped at 365 x 208 px and fit inside that box, with the default image shown
        // while loading or if the load fails.
        Glide.with(context)
                .load(list.get(position).getVpic())
                .placeholder(R.mipmap.all_default)
                .error(R.mipmap.all_default)
                .override(365, 208)
                .fitCenter()
                .into(viewHolder.recoding_item_image);
        // The centre overlay, the view icon and the like icon all draw their glyphs with the font
        // from MyTypeFace.getIconfont.
        viewHolder.recoding_item_image_center.setTypeface(MyTypeFace.getIconfont(activity));
        viewHolder.recoding_item_play_time.setText(list.get(position).getVtime());
        viewHolder.recoding_item_introduce.setText(list.get(position).getVname());
        viewHolder.recoding_item_author_tv.setText(list.get(position).getVauthor());
        // No network type (-1) leaves the date blank; otherwise Vaddtime must hold a long in
        // string form or parseLong throws NumberFormatException.
        if (NetWork.GetNetype(context) == -1) {
            viewHolder.recoding_item_date.setText("");
        } else {
            viewHolder.recoding_item_date.setText(ModifyTime.getDateToString(Long.parseLong(list.get(position).getVaddtime())));
        }

        viewHolder.recoding_item_see_ic.setTypeface(MyTypeFace.getIconfont(activity));
        viewHolder.recoding_item_see_tv.setText(list.get(position).getVhit());

        viewHolder.recoding_item_zan_ic.setTypeface(MyTypeFace.getIconfont(activity));
        viewHolder.recoding_item_zan_tv.setText(list.get(position).getVzan());


        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to an adapter; it caches the row's children found
     * once in getView.
     */
    public static class MyGVViewHolder {
        RelativeLayout recoding_item_image_rela;
        MyImageView recoding_item_image;
        TextView recoding_item_image_center, recoding_item_play_time, recoding_item_introduce,
                recoding_item_author_tv, recoding_item_date, recoding_item_see_ic,
                recoding_item_see_tv, recoding_item_zan_ic, recoding_item_zan_tv;
    }

}
