/*
 * Fills rows of item_ranking_layout from a list of AttenBean entries, one per ranked rider,
 * showing avatar, nickname, total distance, location and rank. The list is held by reference and
 * read again on every getView call, so changes appear once the adapter is refreshed. Each bind
 * sets every field it shows in both branches of its checks, so a recycled row does not keep text,
 * visibility or background from the rider it showed before.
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
import com.lanlalor.cyclingworld.bean.AttenBean;

import java.util.ArrayList;

public class RankingAdapter extends BaseAdapter {

    private Context context;
    private View.OnClickListener mOnClickListener;
    private ArrayList<AttenBean> list;

    public RankingAdapter(Context con, View.OnClickListener onClickListener, ArrayList<AttenBean> list) {
        this.context = con;
        mOnClickListener = onClickListener;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reads as zero rows. getItem and getView index it directly and so need it
        // non-null.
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
        // A new row is inflated and its child views are cached in a holder stored as the tag. A
        // recycled row gets the holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(
                    parent.getContext(),
                    R.layout.item_ranking_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.user_head_img = (ImageView) convertView.findViewById(R.id.user_head_img);
            viewHolder.name_text = (TextView) convertView.findViewById(R.id.name_text);
            viewHolder.km_text= (TextView) convertView.findViewById(R.id.km_text);
            viewHolder.location_text= (TextView) convertView.findViewById(R.id.location_text);
            viewHolder.no_text = (TextView) convertView.findViewById(R.id.no_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AttenBean bean = list.get(position);
        viewHolder.name_text.setText(bean.getNickName());

        // Missing or failed avatar URLs fall back to head_s, and the image is cached in memory and
        // on disk for reuse as rows scroll.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.head_s)
                .showImageOnFail(R.mipmap.head_s).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(bean.getHeadImgUrl(),
                viewHolder.user_head_img, options);
        // sumKm that is null, empty or the literal text "null" shows as "0km". Otherwise the unit
        // is appended, so "42.5" shows as "42.5km".
        if (TextUtils.isEmpty(bean.getSumKm()) || bean.getSumKm()==null||bean.getSumKm().equals("null")){
            viewHolder.km_text.setText("0km");
        }else {
            viewHolder.km_text.setText(bean.getSumKm()+"km");
        }
        // A location under the same three conditions as the distance hides the view instead of
        // showing placeholder text.
        if (TextUtils.isEmpty(bean.getLocalPlaceName()) || bean.getLocalPlaceName()==null|| bean.getLocalPlaceName().equals("null")){
            viewHolder.location_text.setVisibility(View.GONE);
        }else {
            viewHolder.location_text.setText(bean.getLocalPlaceName());
            // a recycled row may have hidden this view
            viewHolder.location_text.setVisibility(View.VISIBLE);
        }
        // Ranks "1", "2" and "3" clear the text and show the medal images ranking_one, ranking_two
        // and ranking_three. Any other rank, for example "7", is printed as text on a white
        // background. Both the text and the background are reset in every branch, so a recycled
        // row from a medal rank does not keep its image or number.
        if (bean.getRanking().equals("1")){
            viewHolder.no_text.setText("");
            viewHolder.no_text.setBackgroundResource(R.mipmap.ranking_one);
        }else if (bean.getRanking().equals("2")){
            viewHolder.no_text.setText("");
            viewHolder.no_text.setBackgroundResource(R.mipmap.ranking_two);
        }else if (bean.getRanking().equals("3")){
            viewHolder.no_text.setText("");
            viewHolder.no_text.setBackgroundResource(R.mipmap.ranking_three);
        }else {
            viewHolder.no_text.setText(bean.getRanking());
            viewHolder.no_text.setBackgroundResource(R.color.white);
        }

        return convertView;
    }

    protected class ViewHolder {
        private ImageView user_head_img;
        private TextView name_text;
        private TextView km_text;
        private TextView location_text;
        private TextView no_text;
    }
}
