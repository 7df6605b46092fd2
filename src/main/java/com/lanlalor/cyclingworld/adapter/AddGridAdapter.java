/*
 * Feeds a picture-picker grid: each entry of mList is an image URL or local file path shown with a
 * delete control, and while there are fewer than nine images, one extra trailing cell shows an add
 * tile. setmList must be called before the grid asks for its count, because getCount and getView
 * read mList directly. Every cell's delete view carries its position as a tag and shares the click
 * listener passed in, so that listener can tell which cell was tapped; getListImage hands back the
 * same list object.
 */
package com.lanlalor.cyclingworld.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lanlalor.cyclingworld.R;

import java.util.ArrayList;

/**
 * 添加图片adapter
 */
public class AddGridAdapter extends BaseAdapter {
    private Context context;
    private View.OnClickListener mOnItemClickListener;

    private ArrayList<String> mList;
    private String flag = "";

    public AddGridAdapter(Context context, View.OnClickListener mOnItemClickListener) {
        this.context = context;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getCount() {
        // Adds one cell for the add tile while there are fewer than nine images: 3 images give 4
        // cells, and 9 images give 9 cells with no add tile.
        return mList.size() < 9 ? mList.size() + 1 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the path; the paths are available through
        // getListImage.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_addimg_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.add_img = (ImageView) convertView.findViewById(R.id.add_img);
            viewHolder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            viewHolder.detele_text = (TextView) convertView.findViewById(R.id.detele_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Used for network images only: an empty or failing URL shows img_none, and results are
        // cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.img_none)
                .showImageOnFail(R.mipmap.img_none)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // True exactly when the add tile exists, that is, with fewer than nine images.
        if (getCount() > mList.size()) {
            // Positions before the end of the list are images; the last position is the add tile,
            // and when the list is empty it is the only cell.
            if (mList.size() > 0 && position < mList.size()) {
                viewHolder.add_img.setVisibility(View.GONE);
                viewHolder.detele_text.setVisibility(View.VISIBLE);

                if (mList.get(position).contains("http://")) {
                    viewHolder.item_img.setBackgroundResource(R.mipmap.img_none);
                    ImageLoader.getInstance().displayImage(mList.get(position), viewHolder.item_img, options);
                } else {
                    viewHolder.item_img.setBackgroundResource(R.mipmap.img_none);
                    ImageLoader.getInstance().displayImage("file://" + mList.get(position), viewHolder.item_img);
                }

            } else {
                // For the add tile, the image view keeps only the img_none background and the
                // delete control is hidden.
                viewHolder.add_img.setVisibility(View.VISIBLE);
                viewHolder.item_img.setBackgroundResource(R.mipmap.img_none);
                viewHolder.detele_text.setVisibility(View.GONE);
            }
        } else {
            // With nine images every position is an image, so no add tile is drawn.
            viewHolder.add_img.setVisibility(View.GONE);
            viewHolder.detele_text.setVisibility(View.VISIBLE);
            if (mList.get(position).contains("http://")) {
                viewHolder.item_img.setBackgroundResource(R.mipmap.img_none);
                ImageLoader.getInstance().displayImage(mList.get(position), viewHolder.item_img, options);
            } else {
                viewHolder.item_img.setBackgroundResource(R.mipmap.img_none);
                ImageLoader.getInstance().displayImage("file://" + mList.get(position), viewHolder.item_img);
            }
        }
        // Stores the position on the delete view so the shared listener can read it with getTag();
        // this also happens on the add tile, where the control is hidden.
        viewHolder.detele_text.setTag(position);
        viewHolder.detele_text.setOnClickListener(mOnItemClickListener);

        return convertView;
    }

    public ArrayList<String> getListImage() {
        return mList;
    }

    /**
     * Stores the caller's list by reference; the grid redraws only after notifyDataSetChanged.
     */
    public void setmList(ArrayList<String> mList) {
        this.mList = mList;
    }

    protected class ViewHolder {
        private ImageView add_img;
        private ImageView item_img;
        private TextView detele_text;
    }
}
