/*
 * Shows insurance plans in a ListView, one InsureBean per row with its name, price and a selection
 * mark driven by the bean's isSeleted flag.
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

public class InsureAdapter extends BaseAdapter {

    private Context context;

    private View.OnClickListener mOnClickListener;

    private ArrayList<InsureBean> list;

    public InsureAdapter(Context context, View.OnClickListener mOnClickListener, ArrayList<InsureBean> list) {
        this.context = context;
        this.mOnClickListener = mOnClickListener;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list yields no rows.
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
        // Rows are recycled: a holder is created once per inflated view and read back from the
        // view's tag on later calls.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_insure_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.insure_text = (TextView) convertView.findViewById(R.id.insure_text);
            viewHolder.gou_text = (TextView) convertView.findViewById(R.id.gou_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        InsureBean insureBean = list.get(position);
        // Two spaces separate name and price; a plan named P priced 30 reads "P  30元".
        viewHolder.insure_text.setText(insureBean.getMealName() + "  " + insureBean.getPrice() + "元");
        // Precondition: getIsSeleted is non-null. "0" clears the mark and "1" sets it; any other
        // value leaves gou_text's selected state as the recycled view already had it.
        if (insureBean.getIsSeleted().equals("0")) {
            viewHolder.gou_text.setSelected(false);
        } else if (insureBean.getIsSeleted().equals("1")) {
            viewHolder.gou_text.setSelected(true);
        }
        return convertView;
    }

    protected class ViewHolder {
        private TextView insure_text;
        private TextView gou_text;
    }
}
