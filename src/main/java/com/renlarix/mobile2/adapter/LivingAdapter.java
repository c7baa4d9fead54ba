/*
 * Binds a list of LiveBean records to rows of a list view and passes share taps on to the hosting
 * activity. getView inflates a row only when no recycled view is given. It caches that row's
 * children in a ViewHolder stored as the view's tag, sizes the cover to a 16:9 box from the screen
 * width, and then refills every field from the bean at the given position. The three share views
 * carry their row position as a tag, so onClick can hand the whole list plus that position to the
 * activity's UmShareBack callback. The constructor must receive an activity that implements
 * UmShareBack.
 */
package com.renlarix.mobile2.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlarix.mobile2.R;
import com.renlarix.mobile2.bean.LiveBean;
import com.renlarix.mobile2.face.UmShareBack;
import com.renlarix.mobile2.single.MyInflater;
import com.renlarix.mobile2.single.MyTypeFace;
import com.renlarix.mobile2.utils.LivingState;
import com.renlarix.mobile2.utils.ModifyTime;
import com.renlarix.mobile2.utils.NetWork;

import java.util.List;

public class LivingAdapter extends BaseAdapter implements View.OnClickListener {
    private List<LiveBean> list;
    private UmShareBack umShareBack;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Position of the most recently tapped share view, overwritten on each click.
     */
    private int shareTag;
    private Activity activity;
    private String body = "示例平台有限公司是以文化、艺术为内容打造的平台。以艺术见解、传播文化，服务大众作为平台方向，示例平台是您品味艺术分享思想的首选。有见解共分享，让艺术走进大众不再遥不可及。";

    public LivingAdapter(List<LiveBean> list, Context context, Activity activity) {
        this.list = list;
        this.context = context;
        this.activity = activity;
        // The cast throws ClassCastException unless the activity implements UmShareBack, so the
        // adapter cannot be built for any other host.
        umShareBack = (UmShareBack) activity;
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
        ViewHolder viewHolder;
        // A row is built and wired only when there is no recycled view; otherwise the holder saved
        // in the tag gives the children without searching the layout again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.living_item_layout, parent, false);
            viewHolder.living_item_introduce = (TextView) convertView.findViewById(R.id.living_item_introduce);
            viewHolder.living_item_author_tv = (TextView) convertView.findViewById(R.id.living_item_author_tv);
            viewHolder.give_fabulous_tv = (TextView) convertView.findViewById(R.id.give_fabulous_tv);
            viewHolder.give_fabulous_ic = (TextView) convertView.findViewById(R.id.give_fabulous_ic);
            viewHolder.living_item_image = (ImageView) convertView.findViewById(R.id.living_item_image);
            viewHolder.living_item_state_ic = (ImageView) convertView.findViewById(R.id.living_item_state_ic);
            viewHolder.living_item_state_tv = (TextView) convertView.findViewById(R.id.living_item_state_tv);
            viewHolder.living_item_startTime = (TextView) convertView.findViewById(R.id.living_item_startTime);
            viewHolder.living_item_share_tv = (TextView) convertView.findViewById(R.id.living_item_share_tv);
            viewHolder.living_item_share_ic = (TextView) convertView.findViewById(R.id.living_item_share_ic);
            viewHolder.living_share_to_rela = (RelativeLayout) convertView.findViewById(R.id.living_share_to_rela);


            viewHolder.living_item_share_tv.setOnClickListener(this);
            viewHolder.living_item_share_ic.setOnClickListener(this);
            viewHolder.living_share_to_rela.setOnClickListener(this);

            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;  //屏幕宽度（像素）

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            // Integer 16:9 height from the screen width, e.g. 1080 px wide gives 1080 * 9 / 16 =
            // 607 px; it is computed only when the row is created, so recycled rows keep the size
            // measured then.
            params.height = width * 9 / 16;
            viewHolder.living_item_image.setLayoutParams(params);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Tags are reset on every bind because a recycled row may still carry the position of the
        // row it showed before.
        viewHolder.living_item_share_tv.setTag(position);
        viewHolder.living_item_share_ic.setTag(position);
        viewHolder.living_share_to_rela.setTag(position);
        Glide.with(context)
                .load(list.get(position).getRomimg())
                .placeholder(R.mipmap.all_default)
                .error(R.mipmap.all_default)
                .into(viewHolder.living_item_image);

        viewHolder.living_item_introduce.setText(list.get(position).getRomname());
        viewHolder.living_item_author_tv.setText(list.get(position).getUsername());
        viewHolder.give_fabulous_ic.setTypeface(MyTypeFace.getIconfont(activity));
        viewHolder.give_fabulous_tv.setText(list.get(position).getZan());
        viewHolder.living_item_share_ic.setTypeface(MyTypeFace.getIconfont(activity));
        viewHolder.living_item_share_tv.setText("分享");

        // For the approved state the status text shows the start time through ModifyTime.times
        // instead of the state name; any other state is shown as is.
        String state = LivingState.getLivingState(list.get(position).getStatus());
        if (state.equals("审核通过")) {
            viewHolder.living_item_state_tv.setText(ModifyTime.times(list.get(position).getStartime()));
        } else {
            viewHolder.living_item_state_tv.setText(state);
        }

        // getStartime must hold a long in string form, otherwise parseLong throws
        // NumberFormatException out of getView.
        viewHolder.living_item_startTime.setText(ModifyTime.getDateToString(Long.parseLong(list.get(position).getStartime())));

        // When GetNetype returns -1, or the state is not listed, the row shows no icon, as a new
        // row does, and the start date stays visible.
        viewHolder.living_item_state_ic.setImageDrawable(null);
        if (NetWork.GetNetype(context) != -1) {
            // Live and approved rows clear the start date; ended rows keep it beside the stop
            // icon.
            switch (state) {
                case "直播中":
                    viewHolder.living_item_state_ic.setImageResource(R.mipmap.living_living);
                    viewHolder.living_item_startTime.setText("");
                    break;
                case "审核通过":
                    viewHolder.living_item_state_ic.setImageResource(R.mipmap.living_trial);
                    viewHolder.living_item_startTime.setText("");
                    break;
                case "直播结束":
                    viewHolder.living_item_state_ic.setImageResource(R.mipmap.living_stop);
                    break;
                default:
                    break;
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer set in getView; unboxing it gives the row position, which is
        // passed with the whole list so the host can pick the item.
        shareTag = (Integer) view.getTag();
        umShareBack.showSharePlatform(list, shareTag);
    }

    /**
     * Caches a row's child views so binding does not search the layout each time.
     */
    public static class ViewHolder {
        TextView living_item_author_icon, living_item_introduce, living_item_author_tv,
                give_fabulous_tv, give_fabulous_ic, living_item_state_tv, living_item_startTime,
                living_item_share_tv, living_item_share_ic;
        ImageView living_item_image, living_item_state_ic;
        RelativeLayout living_share_to_rela;

    }


}
