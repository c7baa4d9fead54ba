/*
 * Binds InfoBean records to rows of a list view, each showing a thumbnail, title, author, like
 * count, a bracketed class label and an add date. getView reuses recycled rows through a
 * ViewHolder kept in the view tag and refills every field on each call. The icon font is loaded
 * once in the constructor and applied to the like icon on each bind. A separate no-argument
 * getView inflates and caches one standalone row view.
 */
package com.renlarix.mobile2.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlarix.mobile2.R;
import com.renlarix.mobile2.bean.InfoBean;
import com.renlarix.mobile2.single.MyInflater;
import com.renlarix.mobile2.utils.ModifyTime;
import com.renlarix.mobile2.utils.NetWork;

import java.util.List;

public class NewestLVAdapter extends BaseAdapter {
    private Context context;
    private List<InfoBean> list;
    private LayoutInflater inflater;
    private Typeface iconfont;
    private String TAG = "TAG";
    View view = null;

    public NewestLVAdapter(Context context, List<InfoBean> list) {
        this.context = context;
        this.list = list;
        this.inflater = MyInflater.getInstance(context);
        // Loaded once per adapter from the app assets rather than on each bind.
        this.iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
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

        ViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.newest_item, parent, false);
            holder = new ViewHolder();
            holder.newest_list_icon = (ImageView) convertView.findViewById(R.id.newest_list_icon);
            holder.newest_list_title = (TextView) convertView.findViewById(R.id.newest_list_title);
            holder.newest_list_from = (TextView) convertView.findViewById(R.id.newest_list_from);
            holder.newest_list_time = (TextView) convertView.findViewById(R.id.newest_list_time);
            holder.newest_list_content = (TextView) convertView.findViewById(R.id.newest_list_content);
            holder.newest_list_zan_ic = (TextView) convertView.findViewById(R.id.newest_list_zan_ic);
            holder.newest_list_zan_tv = (TextView) convertView.findViewById(R.id.newest_list_zan_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The image is requested at 170 x 100 px and fit inside that box, with the default image
        // shown while loading or if the load fails.
        Glide.with(this.context)
                .load(this.list.get(position).getNpic())
                .placeholder(R.mipmap.all_default)
                .error(R.mipmap.all_default)
                .override(170, 100)
                .fitCenter()
                .into(holder.newest_list_icon);
        holder.newest_list_from.setText(this.list.get(position).getNauthor());
        holder.newest_list_zan_ic.setTypeface(iconfont);
        holder.newest_list_zan_tv.setText(this.list.get(position).getNzan());
        holder.newest_list_title.setText(this.list.get(position).getNname());
        // With GetNetype at -1 the time is blanked; otherwise Naddtime must hold a long in string
        // form or parseLong throws NumberFormatException.
        if (NetWork.GetNetype(context) == -1) {
            holder.newest_list_time.setText("");
        } else {
            holder.newest_list_time.setText(ModifyTime.getDateToString(Long.parseLong(this.list.get(position).getNaddtime())));
        }
        // The class name is wrapped in square brackets, e.g. a class of news becomes [news].
        holder.newest_list_content.setText("[" + this.list.get(position).getNclass() + "]");


        return convertView;
    }

    /**
     * Inflates with no parent on the first call and returns that same view afterwards, so every
     * caller shares one instance.
     */
    public View getView() {
        if (view == null) {
            view = inflater.inflate(R.layout.newest_item, null);
        }
        return view;
    }

    public class ViewHolder {
        ImageView newest_list_icon;
        TextView newest_list_title, newest_list_from, newest_list_time, newest_list_content,
                newest_list_zan_ic, newest_list_zan_tv;
    }
}
