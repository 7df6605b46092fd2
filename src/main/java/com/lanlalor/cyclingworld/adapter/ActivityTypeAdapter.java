/*
 * Shows activity types as list rows, one per ActivityTypeBean, each with the type name and a check
 * mark set from the bean's isSelected flag. The adapter reads the caller's list directly. To move
 * a mark, change the bean's flag and call notifyDataSetChanged.
 */
package com.lanlalor.cyclingworld.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.bean.ActivityTypeBean;

import java.util.ArrayList;

/**
 * 活动类型adapter
 */
public class ActivityTypeAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<ActivityTypeBean> list;

    public ActivityTypeAdapter(Context context, ArrayList<ActivityTypeBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view does not ask for any rows.
        return list == null ? 0 : list.size();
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
        // Rows are recycled. A new row is inflated and its views are stored in a ViewHolder set as
        // the tag; a reused row takes its holder back from the tag instead of looking the views up
        // again.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_activity_type_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.type_text = (TextView) convertView.findViewById(R.id.type_text);
            viewHolder.gou_text = (TextView) convertView.findViewById(R.id.gou_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ActivityTypeBean bean = list.get(position);
        viewHolder.type_text.setText(bean.getTypeName());
        // Only the string "1" marks a row as chosen; "0", null or any other value leaves the mark
        // unselected.
        viewHolder.gou_text.setSelected("1".equals(bean.getIsSelected()));
        return convertView;
    }

    protected class ViewHolder {
        private TextView type_text;
        private TextView gou_text;
    }
}
