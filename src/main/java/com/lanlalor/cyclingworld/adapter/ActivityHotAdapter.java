/*
 * Binds a list of ActivityBean records to list rows, each showing a cover image, name, status
 * badge, address, participant count and a type-plus-time line. getView inflates the row layout
 * only when no recycled view is offered and keeps the child views in a ViewHolder stored as the
 * view's tag, so later calls only rebind data. Images load asynchronously through the shared
 * ImageLoader singleton, which has to be initialised before getInstance() is used.
 */
package com.lanlalor.cyclingworld.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.bean.ActivityBean;
import com.lanlalor.cyclingworld.until.MobileUtils;

import java.util.ArrayList;

/**
 * 活动adapter
 */
public class ActivityHotAdapter extends BaseAdapter {
    private Context context;
    private View.OnClickListener mOnClickListener;
    private ArrayList<ActivityBean> list;

    /**
     * The list is kept by reference, so later changes by the caller show up after
     * notifyDataSetChanged; a null list gives an empty adapter because getCount returns 0.
     */
    public ActivityHotAdapter(Context context, View.OnClickListener mOnClickListener, ArrayList<ActivityBean> list) {
        this.context = context;
        this.mOnClickListener = mOnClickListener;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A null convertView means nothing can be recycled, so the layout is inflated and its
        // children looked up once; otherwise the holder saved in the tag is reused, which avoids
        // findViewById on every scroll.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_activity_hot_layout, null);
            viewHolder = new ViewHolder();

            viewHolder.activity_img = (ImageView) convertView.findViewById(R.id.activity_img);
            viewHolder.activity_name_text = (TextView) convertView.findViewById(R.id.activity_name_text);
            viewHolder.state_text = (TextView) convertView.findViewById(R.id.state_text);
            viewHolder.location_text = (TextView) convertView.findViewById(R.id.location_text);
            viewHolder.time_text = (TextView) convertView.findViewById(R.id.time_text);
            viewHolder.people_text = (TextView) convertView.findViewById(R.id.people_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ActivityBean bean = list.get(position);

        ////活动状态（1：准备中，2：可报名，3：未开始，4：活动中，5：已结束）
        if (!TextUtils.isEmpty(bean.getStatus())) {
            // Reached only for a non-empty status; an empty or null status, or a value matching
            // none of the branches, leaves a recycled row's badge showing whatever background it
            // had before.
            if (bean.getStatus().equals("1")) {
                viewHolder.state_text.setBackgroundResource(R.mipmap.state_about);
            } else if (bean.getStatus().equals("2")) {
                viewHolder.state_text.setBackgroundResource(R.mipmap.state_apply);
            } else if (bean.getStatus().equals("3")) {
                viewHolder.state_text.setBackgroundResource(R.mipmap.state_tobegin);
            } else if (bean.getStatus().equals("4")) {
                viewHolder.state_text.setBackgroundResource(R.mipmap.state_begin);
            } else if (bean.getStatus().equals("5")) {
                viewHolder.state_text.setBackgroundResource(R.mipmap.state_end);
            }
        }

        // An empty icon URL or a failed download shows the img_activity placeholder; loaded
        // bitmaps are cached in memory and on disk so scrolling back does not fetch them again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.img_activity)
                .showImageOnFail(R.mipmap.img_activity)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(bean.getActIcon(), viewHolder.activity_img, options);

        viewHolder.location_text.setText(bean.getAssAddress());
        viewHolder.activity_name_text.setText(bean.getActName());
        // For example 12 joined out of 30 renders as 参与人数：12/30.
        viewHolder.people_text.setText("参与人数：" + bean.getHavePeople() + "/" + bean.getMaxPeople());
        // Joins the type name and the two formatted times into a line shaped like "<type>
        // <start>-<end>".
        viewHolder.time_text.setText(bean.getActivityTypeName() + "  "
                + MobileUtils.getFormatedDateTime(bean.getStartTime()) + "-"
                + MobileUtils.getFormatedDateTime(bean.getEndTime()));
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row, so rebinding needs no lookups.
     */
    protected class ViewHolder {
        private ImageView activity_img;
        private TextView activity_name_text;
        private TextView state_text;
        private TextView location_text;
        private TextView time_text;
        private TextView people_text;
    }
}
