/*
 * Shows road-route results (RoadsBean) in rows of item_result_roadbook_layout, with a thumbnail,
 * route code, name with length, and a save button. Each save button carries its row's bean as its
 * tag and passes clicks to the listener given at construction, so that listener knows which route
 * was chosen. Routes already marked as the user's own hide the save button.
 */
package com.lanlalor.cyclingworld.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.bean.RoadsBean;

import java.util.ArrayList;

public class RoadsResultAdapter extends BaseAdapter {

    private Context context;
    private View.OnClickListener mOnClickListener;
    private ArrayList<RoadsBean> list;

    public RoadsResultAdapter(Context con, View.OnClickListener onClickListener, ArrayList<RoadsBean> list) {
        this.context = con;
        mOnClickListener = onClickListener;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty. The other lookups index the list without a null check.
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
        // Views are inflated and looked up only for new rows. Recycled rows take their cached
        // holder from the tag.
        if (convertView == null) {
            convertView = View.inflate(
                    parent.getContext(),
                    R.layout.item_result_roadbook_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.road_img = (ImageView) convertView.findViewById(R.id.road_img);
            viewHolder.location_text = (TextView) convertView.findViewById(R.id.location_text);
            viewHolder.no_text = (TextView) convertView.findViewById(R.id.no_text);
            viewHolder.save_text = (TextView) convertView.findViewById(R.id.save_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RoadsBean bean = list.get(position);
        // A missing or failed thumbnail URL shows map_none, and loaded thumbnails are cached in
        // memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.map_none)
                .showImageOnFail(R.mipmap.map_none).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(bean.getThumbIcon(), viewHolder.road_img, options);
        // The route code follows the fixed label, so a code of "R08" displays as "编号：R08".
        viewHolder.no_text.setText("编号："+bean.getRouteCode());
        // The tag is reset on every bind because the recycled button would otherwise point the
        // listener at a bean from an earlier position.
        viewHolder.save_text.setTag(list.get(position));
        viewHolder.save_text.setOnClickListener(mOnClickListener);
        // Name and length are joined with two spaces and a km suffix, so "Lakeside" and "35" give
        // "Lakeside  35km".
        viewHolder.location_text.setText(bean.getRouteName()+"  "+bean.getRouteKm()+"km");
        // An isMyRoad of "1" hides the save button and any other value shows it. Both branches set
        // visibility, so a recycled row does not keep a hidden button.
        if (list.get(position).getIsMyRoad().equals("1")){
            viewHolder.save_text.setVisibility(View.GONE);
        }else {
            viewHolder.save_text.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    protected class ViewHolder {
        private ImageView road_img;
        private TextView location_text;
        private TextView no_text;
        private TextView save_text;
    }
}
