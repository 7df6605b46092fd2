/*
 * Binds ActivityBean records to rows of the official-activity list: cover image, name, a status
 * badge image, a joined/maximum count with a progress bar, and a type-plus-time line. Rows are
 * recycled through a ViewHolder kept in each view's tag, so child lookups happen only when a
 * layout is inflated. Here the status and both people counts are required values: status is
 * compared directly, and the counts are parsed as integers to drive the progress bar.
 */
package com.lanlalor.cyclingworld.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.bean.ActivityBean;
import com.lanlalor.cyclingworld.until.MobileUtils;

import java.util.ArrayList;

/**
 * 官方活动adapter
 */
public class ActivityOfficialAdapter extends BaseAdapter {
    private Context context;
    private View.OnClickListener mOnClickListener;
    private ArrayList<ActivityBean> list;

    /**
     * Stores the list by reference; a null list makes getCount return 0.
     */
    public ActivityOfficialAdapter(Context context,
                                   View.OnClickListener mOnClickListener,
                                   ArrayList<ActivityBean> list) {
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
        // Positions double as ids, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Inflates and looks up children only when no recycled view is passed in; otherwise the
        // holder from the tag is reused.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_activity_official_layout, null);
            viewHolder = new ViewHolder();

            viewHolder.state_img = (ImageView) convertView.findViewById(R.id.state_img);
            viewHolder.activity_img = (ImageView) convertView.findViewById(R.id.activity_img);
            viewHolder.activity_name_text = (TextView) convertView.findViewById(R.id.activity_name_text);
            viewHolder.activity_time_text = (TextView) convertView.findViewById(R.id.activity_time_text);
            viewHolder.joinNumberText = (TextView) convertView.findViewById(R.id.joinNumberText);
            viewHolder.joinNumberProgress = (ProgressBar) convertView.findViewById(R.id.joinNumberProgress);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getStatus() has to be non-null here because equals is called on it directly below; a
        // status outside the five listed values leaves the recycled badge as it was.
        ActivityBean bean = list.get(position);

        ////活动状态（1：准备中，2：可报名，3：未开始，4：活动中，5：已结束）
        if (bean.getStatus().equals("1")) {
            viewHolder.state_img.setBackgroundResource(R.mipmap.state_about);
        } else if (bean.getStatus().equals("2")) {
            viewHolder.state_img.setBackgroundResource(R.mipmap.state_apply);
        } else if (bean.getStatus().equals("3")) {
            viewHolder.state_img.setBackgroundResource(R.mipmap.state_tobegin);
        } else if (bean.getStatus().equals("4")) {
            viewHolder.state_img.setBackgroundResource(R.mipmap.state_begin);
        } else if (bean.getStatus().equals("5")) {
            viewHolder.state_img.setBackgroundResource(R.mipmap.state_end);
        }

        // Builds, for example, 12/30人 from the two counts.
        viewHolder.joinNumberText.setText(bean.getHavePeople() + "/" + bean.getMaxPeople() + "人");
        // Both counts must be decimal integer strings, or Integer.parseInt throws
        // NumberFormatException; with a max of 30 and 12 joined, the bar is 40 percent full.
        viewHolder.joinNumberProgress.setMax(Integer.parseInt(bean.getMaxPeople()));
        viewHolder.joinNumberProgress.setProgress(Integer.parseInt(bean.getHavePeople()));

        // An empty or failing icon URL falls back to pic_none; bitmaps are cached in memory and on
        // disk.
        DisplayImageOptions options1 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.pic_none)
                .showImageOnFail(R.mipmap.pic_none)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(bean.getActIcon(), viewHolder.activity_img, options1);

        viewHolder.activity_name_text.setText(bean.getActName());

        // Replaces the count text set earlier, so the row ends up showing, for example, 12/30 with
        // no 人 suffix.
        viewHolder.joinNumberText.setText(bean.getHavePeople() + "/" + bean.getMaxPeople());
        // Uses the same "<type>  <start>-<end>" layout as the hot-activity rows.
        viewHolder.activity_time_text.setText(bean.getActivityTypeName() + "  "
                + MobileUtils.getFormatedDateTime(bean.getStartTime()) + "-"
                + MobileUtils.getFormatedDateTime(bean.getEndTime()));
        return convertView;
    }

    /**
     * Cached child views of one row.
     */
    protected class ViewHolder {
        private ImageView state_img;
        private ImageView activity_img;
        private TextView activity_name_text;
        private TextView activity_time_text;
        private ProgressBar joinNumberProgress;
        private TextView joinNumberText;
    }
}
