/*
 * Fills a grid with images, one cell for each URL string in the list. Images come from the shared
 * ImageLoader. Each cell shows the img_none placeholder when its string is empty or the load
 * fails.
 */
package com.lanlalor.cyclingworld.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lanlalor.cyclingworld.R;

import java.util.ArrayList;

/**
 * 骑迹图片网格adapter：每格一张网络图片
 */
public class ImgGridAdapter extends BaseAdapter {
    private Context context;
    private View.OnClickListener mOnClickListener;
    private ArrayList<String> mList;

    public ImgGridAdapter(Context context, View.OnClickListener mOnClickListener, ArrayList<String> mList) {
        this.context = context;
        this.mOnClickListener = mOnClickListener;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent means the layout parameters on the item XML's root are
            // not applied to the cell.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_imggrid_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Loaded images are cached in memory and on disk, so a cell scrolled back into view is
        // filled from cache instead of loading again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.img_none)
                .showImageOnFail(R.mipmap.img_none)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // The list string at this position is used as the image URI exactly as it is.
        ImageLoader.getInstance().displayImage(mList.get(position), viewHolder.item_img, options);
        return convertView;
    }

    protected class ViewHolder {
        private ImageView item_img;
    }
}
