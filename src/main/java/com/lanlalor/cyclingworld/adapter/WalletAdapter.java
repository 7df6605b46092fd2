/*
 * Lists InsureBean records in rows of item_wallet_list_layout, showing time with meal name, price
 * in yuan, and the insurance meal id. The falg string fixed at construction picks one colour for
 * every price in the list. "consumption" gives green, "recharge" gives blue and "withdraw" gives
 * orange.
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

public class WalletAdapter extends BaseAdapter {

    /**
     * Any other value, including this default empty string, leaves the price colour as the layout
     * or a recycled row last set it.
     */
    private String falg="";
    private Context context;
    private View.OnClickListener mOnClickListener;
    private ArrayList<InsureBean> list;

    public WalletAdapter(Context con, ArrayList<InsureBean> list, String falg) {
        this.context = con;
        mOnClickListener = mOnClickListener;
        this.list = list;
        this.falg = falg;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows. getItem and getView still index it directly.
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
        // New rows are inflated and their three text views are cached in a holder on the tag.
        // Recycled rows read that holder back.
        if (convertView == null) {
            convertView = View.inflate(
                    parent.getContext(),
                    R.layout.item_wallet_list_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.no_text = (TextView) convertView.findViewById(R.id.no_text);
            viewHolder.time_text = (TextView) convertView.findViewById(R.id.time_text);
            viewHolder.money_text =(TextView) convertView.findViewById(R.id.money_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        InsureBean bean = list.get(position);
        // Time and meal name are joined with two spaces, for example "10:30  Basic".
        viewHolder.time_text.setText(bean.getTime()+"  "+bean.getMealName());
        // The currency sign is appended to the raw price, so "25" shows as "25元".
        viewHolder.money_text.setText(bean.getPrice()+"元");
        viewHolder.no_text.setText(bean.getInsuranceMealId());
        if (falg.equals("consumption")){
            // The colour is looked up through the parent's resources on each bind. Every row gets
            // the same colour because falg is set once for the whole list.
            viewHolder.money_text.setTextColor(parent.getContext().getResources().getColor(R.color.text_green));
        }else if (falg.equals("recharge")){
            viewHolder.money_text.setTextColor(parent.getContext().getResources().getColor(R.color.text_blue));
        }else if(falg.equals("withdraw")){
            viewHolder.money_text.setTextColor(parent.getContext().getResources().getColor(R.color.text_orange));
        }
        return convertView;
    }

    protected class ViewHolder {
        private TextView no_text;
        private TextView time_text;
        private TextView money_text;
    }
}
