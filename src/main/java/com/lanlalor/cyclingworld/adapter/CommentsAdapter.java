/*
 * Lists the comments on an activity, one CommentsBean per row, showing the author's avatar,
 * nickname, formatted creation time and comment text. Avatars load in the background through the
 * shared ImageLoader, which depends on the configuration set up when the application starts. Rows
 * use the same view-recycling scheme as the other list adapters.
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
import com.lanlalor.cyclingworld.bean.CommentsBean;
import com.lanlalor.cyclingworld.until.MobileUtils;

import java.util.ArrayList;

/**
 * 活动评论adapter
 */
public class CommentsAdapter extends BaseAdapter {

    private View.OnClickListener mOnClickListener;
    private Context context;
    private ArrayList<CommentsBean> list;

    public CommentsAdapter(Context context, View.OnClickListener mOnClickListener,
                           ArrayList<CommentsBean> list) {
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
        // A new row is inflated and its four views are stored in a ViewHolder tag; a recycled row
        // reuses that holder, so only the data binding below runs for each position.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_comments_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.user_head_img = (ImageView) convertView.findViewById(R.id.user_head_img);
            viewHolder.name_text = (TextView) convertView.findViewById(R.id.name_text);
            viewHolder.time_text = (TextView) convertView.findViewById(R.id.time_text);
            viewHolder.content_text = (TextView) convertView.findViewById(R.id.content_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CommentsBean bean = list.get(position);
        // If the avatar URL is empty or fails to load, the default head image is shown. Loaded
        // images are cached in memory and on disk, so scrolling back does not download them again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.head_s)
                .showImageOnFail(R.mipmap.head_s)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // The call returns at once and the image appears when loading finishes, so the text fields
        // below are filled without waiting for it.
        ImageLoader.getInstance().displayImage(bean.getHeadImgUrl(), viewHolder.user_head_img, options);
        viewHolder.name_text.setText(bean.getNickname());
        viewHolder.time_text.setText(MobileUtils.getFormatedDateTime(bean.getCreateTime()));
        viewHolder.content_text.setText(bean.getComment());
        return convertView;
    }

    protected class ViewHolder {
        private TextView name_text, time_text, content_text;
        private ImageView user_head_img;
    }
}
