/*
 * Fills a ListView of saved route books from RoadsBean items, showing a thumbnail, the route code,
 * the name with distance, a delete label and a show toggle. Rows are inflated from
 * item_roadbook_layout only when no recycled view is offered, and their views are cached in a
 * ViewHolder held as the tag. The delete label and the show area both use the listener passed in
 * and carry the row's bean as their tag, so the listener can act on the route of the tapped row.
 */
package com.lanlalor.cyclingworld.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.bean.RoadsBean;

import java.util.ArrayList;

public class MyRoadsAdapter extends BaseAdapter {

    private View.OnClickListener mOnClickListener;
    private Context context;
    private ArrayList<RoadsBean> list;

    public MyRoadsAdapter(Context context, View.OnClickListener mOnClickListener,
                           ArrayList<RoadsBean> list) {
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
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_roadbook_layout,null);
            viewHolder = new ViewHolder();
            viewHolder.road_img = (ImageView)convertView.findViewById(R.id.road_img);
            viewHolder.location_text = (TextView)convertView.findViewById(R.id.location_text);
            viewHolder.no_text = (TextView)convertView.findViewById(R.id.no_text);
            viewHolder.detelde_text = (TextView)convertView.findViewById(R.id.detelde_text);
            viewHolder.show_checkbox = (TextView)convertView.findViewById(R.id.show_checkbox);
            viewHolder.show_rl = (RelativeLayout)convertView.findViewById(R.id.show_rl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        RoadsBean bean = list.get(position);
        // The thumbnail shows map_none for an empty URL or a failed load and is cached in memory
        // and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.map_none)
                .showImageOnFail(R.mipmap.map_none)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(bean.getThumbIcon(), viewHolder.road_img, options);
        // The route code is shown after the prefix 编号：, which means number.
        viewHolder.no_text.setText("编号："+bean.getRouteCode());

        // Both clickable views get the bean on every bind, so a recycled row never reports the
        // route it showed before.
        viewHolder.detelde_text.setTag(list.get(position));
        viewHolder.detelde_text.setOnClickListener(mOnClickListener);
        viewHolder.show_rl.setTag(list.get(position));
        viewHolder.show_rl.setOnClickListener(mOnClickListener);
        // The show toggle is a TextView whose selected state mirrors isCheck: "1" selects it and
        // any other value clears it, which also resets recycled rows.
        if(bean.getIsCheck().equals("1")){
            viewHolder.show_checkbox.setSelected(true);
        }else{
            viewHolder.show_checkbox.setSelected(false);
        }
        // Name and distance are joined by two spaces; a route "Lakeside" with 30 gives "Lakeside
        // 30km".
        viewHolder.location_text.setText(bean.getRouteName() + "  " + bean.getRouteKm() + "km");

        return convertView;
    }


    protected class ViewHolder {
        private TextView detelde_text,location_text,no_text,show_checkbox;
        private RelativeLayout show_rl;
        private ImageView road_img;

    }


}
