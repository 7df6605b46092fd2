/*
 * Binds ActivityBean records to rows of a sign-up message list, each showing the activity name, a
 * date range followed by the assembly address, and the latest sign-up count. Rows reuse their
 * child views through a ViewHolder kept in the view's tag.
 */
package com.lanlalor.cyclingworld.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.bean.ActivityBean;
import com.lanlalor.cyclingworld.until.MobileUtils;

import java.util.ArrayList;

/**
 * 报名信息查询列表Adapter
 */
public class ApplyMessageAdapter extends BaseAdapter {
    private Context context;
    private View.OnClickListener mOnClickListener;
    private ArrayList<ActivityBean> list;

    /**
     * Keeps the list by reference; a null list gives zero rows.
     */
    public ApplyMessageAdapter(Context context, View.OnClickListener mOnClickListener, ArrayList<ActivityBean> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Inflates and looks up children only when no recycled row is passed in.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_applypass_layout, null);
            viewHolder = new ViewHolder();

            viewHolder.name_text = (TextView) convertView.findViewById(R.id.name_text);
            viewHolder.date_text = (TextView) convertView.findViewById(R.id.date_text);
            viewHolder.people_text = (TextView) convertView.findViewById(R.id.people_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ActivityBean bean = list.get(position);

        viewHolder.name_text.setText(bean.getActName());
        // Formatting is skipped when either time is empty or is the literal text "null", and the
        // raw strings are joined instead; a null time prints as null, giving for example
        // "null-null   <address>". Otherwise both times go through
        // MobileUtils.getFormatedDateTime.
        if (TextUtils.isEmpty(bean.getStartTime()) || TextUtils.isEmpty(bean.getEndTime()) || bean.getStartTime().equals("null") || bean.getEndTime().equals("null")) {
            viewHolder.date_text.setText(bean.getStartTime() + "-" + bean.getEndTime() + "   " + bean.getAssAddress());
        } else {
            viewHolder.date_text.setText(MobileUtils.getFormatedDateTime(bean.getStartTime()) + "-" + MobileUtils.getFormatedDateTime(bean.getEndTime()) + "   " + bean.getAssAddress());
        }
        // Shows getHavePeople after the label, for example 最新报名：5.
        viewHolder.people_text.setText("最新报名：" + bean.getHavePeople());
        return convertView;
    }

    protected class ViewHolder {
        private TextView name_text;
        private TextView date_text;
        private TextView people_text;
    }
}
