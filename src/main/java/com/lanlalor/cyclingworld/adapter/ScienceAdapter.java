/*
 * Lists articles from ArtBean entries. Each row shows the icon image, title, summary and formatted
 * publish time. Rows are recycled through a ViewHolder tag.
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
import com.lanlalor.cyclingworld.bean.ArtBean;
import com.lanlalor.cyclingworld.until.MobileUtils;

import java.util.ArrayList;

/**
 * 文章列表adapter（骑行科普、旅行攻略、竞赛新闻、比赛信息）
 */
public class ScienceAdapter extends BaseAdapter {
    private Context context;
    private View.OnClickListener mOnClickListener;
    private ArrayList<ArtBean> list;

    public ScienceAdapter(Context context, View.OnClickListener mOnClickListener, ArrayList<ArtBean> list) {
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
            // row reuses them.
            convertView = View.inflate(parent.getContext(), R.layout.item_science_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.science_img = (ImageView) convertView.findViewById(R.id.science_img);
            viewHolder.title_text = (TextView) convertView.findViewById(R.id.title_text);
            viewHolder.summary_text = (TextView) convertView.findViewById(R.id.summary_text);
            viewHolder.time_text = (TextView) convertView.findViewById(R.id.time_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ArtBean bean = list.get(position);
        // If the icon is empty or fails to load, img_none is shown; icons are cached in memory and
        // on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.img_none)
                .showImageOnFail(R.mipmap.img_none)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(bean.getIcon(), viewHolder.science_img, options);
        viewHolder.title_text.setText(bean.getArticleTitle());
        // The row summary comes from the summarysummary field.
        viewHolder.summary_text.setText(bean.getSummarysummary());
        // The row time uses pubTime, not createTime.
        viewHolder.time_text.setText(MobileUtils.getFormatedDateTime(bean.getPubTime()));
        return convertView;
    }

    protected class ViewHolder {
        private ImageView science_img;
        private TextView title_text, summary_text, time_text;
    }
}
