/*
 * Turns a list of comments into list rows. getView reuses a recycled row when one is offered,
 * looks up its child views once per new row and caches them in a ViewHolder tag, then fills the
 * avatar, name, date, text and signature from the comment at that position. Count and contents are
 * read from the caller's list on every call.
 */
package com.renlarix.mobile2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlarix.mobile2.R;
import com.renlarix.mobile2.bean.InfoComment;
import com.renlarix.mobile2.single.MyInflater;
import com.renlarix.mobile2.utils.ModifyTime;

import java.util.List;

/**
 * Binds comment rows (InfoComment, VideoComment): avatar, name, date, comment text and signature. It keeps the caller's
 * list, which the caller changes in place before notifyDataSetChanged.
 */
public class NewsCommentAdapter extends BaseAdapter {
    /**
     * The wildcard type lets both InfoComment and VideoComment lists be passed in as they are.
     */
    private List<? extends InfoComment> list;
    private Context context;
    private LayoutInflater inflater;

    public NewsCommentAdapter(List<? extends InfoComment> list, Context context) {
        this.list = list;
        this.context = context;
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
        // Ids are plain positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false resolves the row's layout params against
            // the list without adding the row; the list adds it itself.
            convertView = this.inflater.inflate(R.layout.news_comment_item, parent, false);
            holder = new ViewHolder();
            holder.news_comment_head = (ImageView) convertView.findViewById(R.id.news_comment_head);
            holder.news_comment_name = (TextView) convertView.findViewById(R.id.news_comment_name);
            holder.news_comment_time = (TextView) convertView.findViewById(R.id.news_comment_time);
            holder.news_comment_content = (TextView) convertView.findViewById(R.id.news_comment_content);
            holder.news_comment_sign = (TextView) convertView.findViewById(R.id.news_comment_sign);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so findViewById runs only once per row
            // created.
            holder = (ViewHolder) convertView.getTag();
        }
        InfoComment comment = list.get(position);
        // Glide shows all_default while loading and when loading fails, and decodes the avatar at
        // 80 by 80 px, cropped to fill.
        Glide.with(context)
                .load(comment.getUserheadimg())
                .placeholder(R.mipmap.all_default)
                .error(R.mipmap.all_default)
                .override(80, 80)
                .centerCrop()
                .into(holder.news_comment_head);
        holder.news_comment_name.setText(comment.getUsername());
        // addtime must be a decimal count of seconds; Long.parseLong throws on null or non-digits,
        // and ModifyTime multiplies the value by 1000 before formatting it as yyyy-MM-dd.
        holder.news_comment_time.setText(ModifyTime.getDateToString(Long.parseLong(comment.getAddtime())));
        holder.news_comment_content.setText(comment.getContent());
        holder.news_comment_sign.setText(comment.getUsersign());
        return convertView;
    }

    /**
     * Holds the five child views of one row and is stored as that row's tag.
     */
    public class ViewHolder {
        ImageView news_comment_head;
        TextView news_comment_name, news_comment_time, news_comment_content, news_comment_sign;
    }
}
