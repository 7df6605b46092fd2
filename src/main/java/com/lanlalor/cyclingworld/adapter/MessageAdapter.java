/*
 * Lists the user's messages from MessageBean entries, each row showing a title, content text and
 * formatted creation time. The row image is shown only when the message carries an image URL. Rows
 * are recycled through a ViewHolder tag, so every visual state set in one branch must be reset in
 * the other.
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
import com.lanlalor.cyclingworld.bean.MessageBean;
import com.lanlalor.cyclingworld.until.MobileUtils;

import java.util.ArrayList;

/**
 * 我的消息adapter
 */
public class MessageAdapter extends BaseAdapter {
    private Context context;
    private View.OnClickListener mOnClickListener;
    private ArrayList<MessageBean> list;

    public MessageAdapter(Context context, View.OnClickListener mOnClickListener, ArrayList<MessageBean> list) {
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
        ViewHolder viewHolder;
        if (convertView == null) {
            // A new row is inflated and its four views are cached in a ViewHolder tag; a recycled
            // row takes the holder back and is only rebound.
            convertView = View.inflate(parent.getContext(), R.layout.item_message_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.message_img = (ImageView) convertView.findViewById(R.id.message_img);
            viewHolder.title_text = (TextView) convertView.findViewById(R.id.title_text);
            viewHolder.content_text = (TextView) convertView.findViewById(R.id.content_text);
            viewHolder.time_text = (TextView) convertView.findViewById(R.id.time_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MessageBean bean = list.get(position);
        viewHolder.title_text.setText(bean.getTitle());
        viewHolder.content_text.setText(bean.getContent());
        viewHolder.time_text.setText(MobileUtils.getFormatedDateTime(bean.getCreateTime()));
        // 没有图片的消息不显示图片
        if (TextUtils.isEmpty(bean.getImgUrl()) || bean.getImgUrl().equals("null")) {
            viewHolder.message_img.setVisibility(View.GONE);
        } else {
            // Setting VISIBLE again is needed because rows are recycled: a row last used for a
            // message without an image is still GONE and would otherwise hide this one.
            viewHolder.message_img.setVisibility(View.VISIBLE);
            // If the image fails to load, img_none is shown; images are cached in memory and on
            // disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.img_none)
                    .showImageOnFail(R.mipmap.img_none)
                    .cacheInMemory(true).cacheOnDisc(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
            ImageLoader.getInstance().displayImage(bean.getImgUrl(), viewHolder.message_img, options);
        }
        return convertView;
    }

    protected class ViewHolder {
        private ImageView message_img;
        private TextView title_text, content_text, time_text;
    }
}
