/*
 * Fills a ListView of cycling posts from CyclingLinesBean items. Each row shows the author's
 * avatar and name, the ride thumbnail, description, start and end time, distance in km, hours, a
 * nested comment list and the names of users who liked the post. Row views are inflated from
 * item_mood_layout only when no recycled view is offered, and their child views are cached in a
 * ViewHolder kept as the view's tag. The comment label, like label and image area all share the
 * one click listener passed in. Each carries the row's bean as its tag, so the listener can tell
 * which post was tapped.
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
import com.lanlalor.cyclingworld.bean.CyclingLinesBean;
import com.lanlalor.cyclingworld.bean.PraisesBean;
import com.lanlalor.cyclingworld.view.base.NonScrollListView;

import java.util.ArrayList;

public class MoodAdapter extends BaseAdapter {

    private View.OnClickListener mOnClickListener;
    private Context context;
    private ArrayList<CyclingLinesBean> list;

    public MoodAdapter(Context context,View.OnClickListener mOnClickListener,
                       ArrayList<CyclingLinesBean> list) {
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
            convertView = View.inflate(parent.getContext(), R.layout.item_mood_layout,null);
            viewHolder = new ViewHolder();
            viewHolder.user_head_img = (ImageView)convertView.findViewById(R.id.user_head_img);
            viewHolder.mood_img = (ImageView)convertView.findViewById(R.id.mood_img);
            viewHolder.mood_name_text = (TextView)convertView.findViewById(R.id.mood_name_text);
            viewHolder.mood_time_text = (TextView)convertView.findViewById(R.id.mood_time_text);
            viewHolder.mood_text = (TextView)convertView.findViewById(R.id.mood_text);
            viewHolder.length_text = (TextView)convertView.findViewById(R.id.length_text);
            viewHolder.duaring_text = (TextView)convertView.findViewById(R.id.duaring_text);
            viewHolder.location_text = (TextView)convertView.findViewById(R.id.location_text);

            viewHolder.like_text = (TextView)convertView.findViewById(R.id.like_text);
            viewHolder.comment_text = (TextView)convertView.findViewById(R.id.comment_text);
            viewHolder.like_people_text = (TextView)convertView.findViewById(R.id.like_people_text);
            viewHolder.mood_list = (NonScrollListView)convertView.findViewById(R.id.mood_list);
            viewHolder.img_rl = (RelativeLayout)convertView.findViewById(R.id.img_rl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        CyclingLinesBean bean = list.get(position);
        // A fresh CommentAdapter is built on every bind, so the nested list reflects this row's
        // own comments even when the row view is recycled from another post.
        CommentAdapter adapter = new CommentAdapter(bean.getList());
        viewHolder.mood_list.setAdapter(adapter);
        viewHolder.mood_name_text.setText(bean.getMemberName());
        viewHolder.mood_text.setText(bean.getDescription());
        // Start and end time are joined by three spaces into one label.
        viewHolder.mood_time_text.setText(bean.getStartTime() + "   " + bean.getEndTime());

        // Both image option sets are rebuilt on each call and cached in memory and on disk. The
        // ride thumbnail falls back to map_none and the avatar to head_s when the URL is empty or
        // loading fails.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.map_none)
                .showImageOnFail(R.mipmap.map_none)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(bean.getThumbIcon(), viewHolder.mood_img, options);
        DisplayImageOptions options1 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.head_s)
                .showImageOnFail(R.mipmap.head_s)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(bean.getHeadImgUrl(), viewHolder.user_head_img, options1);
        viewHolder.length_text.setText(bean.getSumKm() + "km");

        bean.getBrTrack();
        // The location label is cleared on each bind, so a recycled row never keeps text from
        // another post.
        viewHolder.location_text.setText("");
        viewHolder.duaring_text.setText(bean.getSumH() + "h");
        // Tags are set on every bind because a recycled view would otherwise hand the shared
        // listener the bean of the row it last showed.
        viewHolder.comment_text.setTag(list.get(position));
        viewHolder.comment_text.setOnClickListener(mOnClickListener);
        viewHolder.like_text.setTag(list.get(position));
        viewHolder.like_text.setOnClickListener(mOnClickListener);
        ArrayList<PraisesBean> pralist = bean.getPraiselist();
        // Each liker's name is appended with a leading comma, and the first character is cut
        // afterwards. Likers A and B build ",A,B" and display "A,B". With no likers, the label
        // reads that no one has liked the post yet (尚未有人点赞！).
        String praString = "";
        if(pralist != null && !pralist.equals("0") && !pralist.isEmpty()){
            for (int j = 0; j < pralist.size(); j++) {
                praString = praString + "," + pralist.get(j).getPraisename();
            }
            viewHolder.like_people_text.setText(praString.substring(1, praString.length()));
        }else{
            viewHolder.like_people_text.setText("尚未有人点赞！");
        }
        // A praise status of "0" shows the unliked icon; any other value shows the liked icon, and
        // both branches reset the background of recycled rows.
        if(bean.getPraiseStatus().equals("0")){
            viewHolder.like_text.setBackgroundResource(R.mipmap.icon_bu_like);
        }else{
            viewHolder.like_text.setBackgroundResource(R.mipmap.icon_bu_likeon);
        }
        viewHolder.img_rl.setTag(list.get(position));
        viewHolder.img_rl.setOnClickListener(mOnClickListener);
        return convertView;
    }


    protected class ViewHolder {
        private TextView comment_text,like_text,mood_name_text,mood_time_text,mood_text,length_text,
                duaring_text,location_text,like_people_text;
        private RelativeLayout img_rl;
        private NonScrollListView mood_list;
        private ImageView mood_img,user_head_img;

    }


}
