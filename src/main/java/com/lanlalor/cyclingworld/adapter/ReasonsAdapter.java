/*
 * Draws rows of reason text, each taken from an InsureBean's meal name, and marks at most one row:
 * the one whose position equals index. Callers read the choice back through getIndex.
 */
package com.lanlalor.cyclingworld.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.bean.InsureBean;

import java.util.ArrayList;

/**
 * 拒绝理由adapter，单选：index 为选中的位置，-1 为未选
 */
public class ReasonsAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<InsureBean> list;

    private int index = -1;

    public ReasonsAdapter(Context context, ArrayList<InsureBean> list) {
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_reasons_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.reason_text = (TextView) convertView.findViewById(R.id.reason_text);
            viewHolder.gou_text = (TextView) convertView.findViewById(R.id.gou_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.reason_text.setText(list.get(position).getMealName());
        // Comparing the position with index selects at most one row; with -1 no position matches,
        // so nothing is marked.
        viewHolder.gou_text.setSelected(position == index);
        return convertView;
    }

    public int getIndex() {
        return index;
    }

    /**
     * This only stores the position; the caller must call notifyDataSetChanged for the check marks
     * to move.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    protected class ViewHolder {
        private TextView reason_text;
        private TextView gou_text;
    }
}
