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
import com.renlarix.mobile2.bean.VideoComment;
import com.renlarix.mobile2.single.MyInflater;
import com.renlarix.mobile2.utils.ModifyTime;

import java.util.List;

/**
 * Binds VideoComment rows: avatar, name, date, comment text and signature. It keeps the caller's
 * list, which the caller changes in place before notifyDataSetChanged.
 */
public class VideoCommentAdapter extends BaseAdapter {
    private List<VideoComment> list;
    private Context context;
    private LayoutInflater inflater;

    public VideoCommentAdapter(List<VideoComment> list, Context context) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.video_comment_item, parent, false);
            holder = new ViewHolder();
            holder.video_comment_head = (ImageView) convertView.findViewById(R.id.video_comment_head);
            holder.video_comment_name = (TextView) convertView.findViewById(R.id.video_comment_name);
            holder.video_comment_time = (TextView) convertView.findViewById(R.id.video_comment_time);
            holder.video_comment_content = (TextView) convertView.findViewById(R.id.video_comment_content);
            holder.video_comment_sign = (TextView) convertView.findViewById(R.id.video_comment_sign);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoComment comment = list.get(position);
        Glide.with(context)
                .load(comment.getUserheadimg())
                .placeholder(R.mipmap.all_default)
                .error(R.mipmap.all_default)
                .override(80, 80)
                .centerCrop()
                .into(holder.video_comment_head);
        holder.video_comment_name.setText(comment.getUsername());
        holder.video_comment_time.setText(ModifyTime.getDateToString(Long.parseLong(comment.getAddtime())));
        holder.video_comment_content.setText(comment.getContent());
        holder.video_comment_sign.setText(comment.getUsersign());
        return convertView;
    }

    public class ViewHolder {
        ImageView video_comment_head;
        TextView video_comment_name, video_comment_time, video_comment_content, video_comment_sign;
    }
}
