/*
 * Fills a ListView of followed users from AttenBean items, showing the avatar, nickname, total
 * kilometers, home place and a follow toggle label. Rows are inflated from
 * item_my_attention_layout only when no recycled view is offered, and their views are cached in a
 * ViewHolder kept as the tag. The toggle label uses the listener passed in and carries the row's
 * bean as its tag. It is hidden on the row whose member id equals the signed-in user's id from
 * CyclingWorldApplication.getUserData("memberId").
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
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.bean.AttenBean;

import java.util.ArrayList;

public class MyAttentionAdapter extends BaseAdapter {

    private View.OnClickListener mOnClickListener;
    private Context context;
    private ArrayList<AttenBean> list;

    public MyAttentionAdapter(Context context, View.OnClickListener mOnClickListener,
                              ArrayList<AttenBean> list) {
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
            convertView = View.inflate(parent.getContext(), R.layout.item_my_attention_layout,null);
            viewHolder = new ViewHolder();
            viewHolder.user_head_img = (ImageView)convertView.findViewById(R.id.user_head_img);
            viewHolder.name_text = (TextView)convertView.findViewById(R.id.name_text);
            viewHolder.km_text = (TextView)convertView.findViewById(R.id.km_text);
            viewHolder.location_text = (TextView)convertView.findViewById(R.id.location_text);
            viewHolder.cancle_text = (TextView)convertView.findViewById(R.id.cancle_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        AttenBean bean = list.get(position);
        viewHolder.name_text.setText(bean.getNickName());

        // The avatar falls back to head_s when its URL is empty or loading fails, and is cached in
        // memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.head_s)
                .showImageOnFail(R.mipmap.head_s)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(bean.getHeadImgUrl(), viewHolder.user_head_img, options);
        // A distance that is empty, null or the literal text "null" shows "0km"; otherwise "km" is
        // appended to the raw value, so "12.5" shows "12.5km".
        if(TextUtils.isEmpty(bean.getSumKm()) || bean.getSumKm() == null || bean.getSumKm().equals("null")){
            viewHolder.km_text.setText("0km");
        }else{
            viewHolder.km_text.setText(bean.getSumKm()+"km");
        }
        // The place label is hidden for the same three empty cases and made visible again
        // otherwise, which a recycled row needs after an earlier row hid it.
        if(TextUtils.isEmpty(bean.getLocalPlaceName()) || bean.getLocalPlaceName() == null || bean.getLocalPlaceName().equals("null")){
            viewHolder.location_text.setVisibility(View.GONE);
        }else{
            viewHolder.location_text.setVisibility(View.VISIBLE);
            viewHolder.location_text.setText(bean.getLocalPlaceName());
        }

        // An isAttention of "2" makes the label offer to follow (加关注); any other value makes it
        // offer to unfollow (取消关注).
        if(bean.getIsAttention().equals("2")){
            viewHolder.cancle_text.setText("加关注");
        }else{
            viewHolder.cancle_text.setText("取消关注");
        }
        // The tag is refreshed on every bind, so the shared listener always receives this row's
        // bean rather than the one a recycled view last held.
        viewHolder.cancle_text.setTag(list.get(position));
        viewHolder.cancle_text.setOnClickListener(mOnClickListener);
        // Visibility is set in both branches so a recycled row that once belonged to the signed-in
        // user does not stay hidden. The user's own row shows no toggle.
        if(bean.getMemberId().equals(CyclingWorldApplication.getUserData("memberId"))){
            viewHolder.cancle_text.setVisibility(View.GONE);
        }else{
            viewHolder.cancle_text.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    protected class ViewHolder {
        private TextView name_text,km_text,location_text,cancle_text;
        private ImageView user_head_img;

    }


}
