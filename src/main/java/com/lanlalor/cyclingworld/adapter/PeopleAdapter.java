/*
 * Binds a list of ApplyPersonnelsBean entries to rows of item_people_layout, showing each person's
 * name, avatar, formatted creation time with insurance status, and a selectable check view. The
 * list is held by reference and read on every getView call, so the caller changes beans (for
 * example their isseleted value) and then refreshes the view. Clicks on a check view go to the
 * listener given at construction, which gets the row's bean from the view's tag. setFlag decides
 * whether check views are shown or hidden for rows bound after it is called.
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
import com.lanlalor.cyclingworld.bean.ApplyPersonnelsBean;
import com.lanlalor.cyclingworld.until.MobileUtils;

import java.util.ArrayList;

public class PeopleAdapter extends BaseAdapter {

    private Context context;
    private View.OnClickListener mOnClickListener;
    private ArrayList<ApplyPersonnelsBean> list;
    /**
     * Mode read in getView: "edit" shows the check view and "visit" hides it. Any other value,
     * including this initial empty string, leaves the visibility untouched.
     */
    private String flag="";

    public PeopleAdapter(Context con, View.OnClickListener onClickListener, ArrayList<ApplyPersonnelsBean> list) {
        this.context = con;
        this.mOnClickListener = onClickListener;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view can be built before data arrives; getItem and
        // getView index the list directly and need it non-null.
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
        final ViewHolder viewHolder;
        // Only a newly inflated row looks up its child views. Recycled rows reuse the holder
        // stored in the view's tag, which avoids repeated findViewById calls while scrolling.
        if (convertView == null) {
            convertView = View.inflate(
                    parent.getContext(),
                    R.layout.item_people_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.cheaksingle_rl = (RelativeLayout) convertView.findViewById(R.id.cheaksingle_rl);
            viewHolder.single_set_check = (TextView) convertView.findViewById(R.id.single_set_check);
            viewHolder.name_text = (TextView) convertView.findViewById(R.id.name_text);
            viewHolder.head_img = (ImageView) convertView
                    .findViewById(R.id.head_img);
            viewHolder.time_text = (TextView) convertView.findViewById(R.id.time_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows keep their old visibility, so under an unrecognised flag a row shows
        // whatever state its reused view last had.
        if (flag.equals("edit")) {
            viewHolder.single_set_check.setVisibility(View.VISIBLE);
        }else if(flag.equals("visit")){
            viewHolder.single_set_check.setVisibility(View.GONE);;
        }

        ApplyPersonnelsBean bean = list.get(position);
        viewHolder.name_text.setText(bean.getName());
        // Empty or failed avatar URLs fall back to head_s. Memory and disk caching keep rows that
        // scroll back into view from loading the image again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.head_s)
                .showImageOnFail(R.mipmap.head_s).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(bean.getHeadImgUrl(),
                viewHolder.head_img, options);

        // An insMealPay of "1" shows the purchased text. Any other value shows the failure text
        // followed directly by the bean's refusal reasons.
        if (bean.getInsMealPay().equals("1")) {
            viewHolder.time_text.setText(MobileUtils.getFormatedDateTime(bean.getCreateTime()) + "   保险：已购买");
        }else {
            viewHolder.time_text.setText(MobileUtils.getFormatedDateTime(bean.getCreateTime()) + "   保险：购买失败" +bean.getRefusalReasons());
        }
        // 2.处理是否被选中事件
        if (list.get(position).getIsseleted().equals("0")) {
            // 没选中
            viewHolder.single_set_check.setSelected(false);
        } else {
            // 选中状态
            viewHolder.single_set_check.setSelected(true);
        }
        // 3.给背景的选择器设置tag值
        viewHolder.single_set_check.setTag(bean);
        // The listener reads the bean from the tag set just above, so the tag must be set on every
        // bind to match the recycled row's current position.
        viewHolder.single_set_check.setOnClickListener(mOnClickListener);
        return convertView;
    }

    protected class ViewHolder {
        private RelativeLayout cheaksingle_rl;
        private TextView single_set_check;
        private TextView name_text;
        private ImageView head_img;
        private TextView time_text;
    }
    public void setFlag(String FLAG) {
        this.flag = FLAG;
    }
}
