/*
 * Fills a ListView with the user's activity sign-ups from ActivityBean items. Each row shows the
 * application code, activity name, assembly address, start time formatted by
 * MobileUtils.getDateTime, the activity image loaded with Glide, and a review status label. Row
 * views come from item_my_apply_layout and are inflated only when no recycled view is offered.
 * Their child views are cached in a ViewHolder held as the view's tag.
 */
package com.lanlalor.cyclingworld.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.bean.ActivityBean;
import com.lanlalor.cyclingworld.until.MobileUtils;

import java.util.ArrayList;

public class MyApplyAdapter extends BaseAdapter {

    private View.OnClickListener mOnClickListener;
    private Context context;
    private ArrayList<ActivityBean> list;

    public MyApplyAdapter(Context context,View.OnClickListener mOnClickListener,
                             ArrayList<ActivityBean> list) {
        this.context = context;
        this.mOnClickListener = mOnClickListener;
        this.list = list;
    }

    public int getCount() {
        return this.list == null ? 0 : this.list.size();
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // On first use a row is inflated and its views looked up once; recycled rows take the
        // holder back from the tag instead.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_my_apply_layout,null);
            viewHolder = new ViewHolder();
            viewHolder.no_text = (TextView)convertView.findViewById(R.id.no_text);
            viewHolder.time_text = (TextView)convertView.findViewById(R.id.time_text);
            viewHolder.states_text = (TextView)convertView.findViewById(R.id.states_text);
            viewHolder.location_text = (TextView)convertView.findViewById(R.id.location_text);
            viewHolder.activity_name_text = (TextView)convertView.findViewById(R.id.activity_name_text);
            viewHolder.activity_img = (ImageView)convertView.findViewById(R.id.activity_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        ActivityBean bean = list.get(position);
        // Approve status codes map to label and color: "1" shows pending review (待审核) in blue, "2"
        // approved (已通过) in hint color, "3" review failed (审核失败) in hint color, and "4" cancelled
        // (已取消) in orange. For any other code, the label's text and color are left as they were,
        // so a recycled row keeps what it last showed.
        if(bean.getApproveStatus().equals("1")){
            viewHolder.states_text.setText("待审核");
            viewHolder.states_text.setTextColor(parent.getContext().getResources().getColor(R.color.text_blue));
        }else if(bean.getApproveStatus().equals("2")){
            viewHolder.states_text.setText("已通过");
            viewHolder.states_text.setTextColor(parent.getContext().getResources().getColor(R.color.text_hint));
        }else if(bean.getApproveStatus().equals("4")){
            viewHolder.states_text.setText("已取消");
            viewHolder.states_text.setTextColor(parent.getContext().getResources().getColor(R.color.text_orange));
        }else if(bean.getApproveStatus().equals("3")){
            viewHolder.states_text.setText("审核失败");
            viewHolder.states_text.setTextColor(parent.getContext().getResources().getColor(R.color.text_hint));
        }
        // Glide is bound to the context given to the constructor rather than the parent's. The
        // image is center-cropped, shows img_none while loading or on error, and cross-fades in.
        Glide.with(context).load(bean.getActIcon()).centerCrop()
                .placeholder(R.mipmap.img_none)
                .error(R.mipmap.img_none)
                .crossFade()
                .into(viewHolder.activity_img);
        viewHolder.no_text.setText(bean.getActApplyCode());
        viewHolder.activity_name_text.setText(bean.getActName());
        viewHolder.location_text.setText(bean.getAssAddress());
        // The raw start time is passed through MobileUtils.getDateTime before display.
        viewHolder.time_text.setText(MobileUtils.getDateTime(bean.getStartTime()));
        return convertView;
    }


    protected class ViewHolder {
        private TextView no_text,time_text,states_text,location_text,activity_name_text;
        private ImageView activity_img;

    }


}
