/*
 * Backs an ExpandableListView in which each group is one ride post (a CyclingLinesBean) and each
 * child is one comment from that bean's getList(). The list view asks for the counts, then calls
 * getGroupView and getChildView for each visible row. Both read straight from the shared group
 * list, which is held by reference, so changes to it appear once the list view redraws. Every
 * clickable view gets the one listener passed to the constructor, with the row's bean stored as
 * the view tag so the listener can tell which post or comment was tapped.
 */
package com.lanlalor.cyclingworld.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.bean.CommentsBean;
import com.lanlalor.cyclingworld.bean.CyclingLinesBean;
import com.lanlalor.cyclingworld.bean.PraisesBean;

import java.util.ArrayList;

public class CommentExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;

    private ArrayList<CyclingLinesBean> group;

    private View.OnClickListener mOnClickListener;

    int num;
    int all = 0, all_cancle = 0;

    public CommentExpandableAdapter(Context context, ArrayList<CyclingLinesBean> list, View.OnClickListener mOnClickListener) {
        this.context = context;
        // The caller's list is kept by reference, not copied. A null list is allowed and gives
        // zero groups.
        this.group = list;
        this.mOnClickListener = mOnClickListener;
    }

    @Override
    public int getGroupCount() {
        return group == null ? 0 : group.size();
    }

    /**
     * 获取分组中数目
     *
     * @param groupPosition
     * @return
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose comment list is null has no children, so getChildView is never asked for
        // any of its rows.
        return group.get(groupPosition).getList() == null ? 0 : group.get(groupPosition).getList().size();
    }

    /**
     * 获取某个分组
     *
     * @param groupPosition 分组位置
     * @return
     */
    @Override
    public Object getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    /**
     * 获取某个分组中的子类
     *
     * @param groupPosition 分组位置
     * @param childPosition 子类位置
     * @return
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The element is returned as stored; getChildView reads the same element as a CommentsBean.
        return group.get(groupPosition).getList().get(childPosition);
    }


    /**
     * 获取分组本身的id
     *
     * @param groupPosition 分组位置
     * @return
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false: after an insert or
        // removal, the same id can name a different post.
        return groupPosition;
    }

    /**
     * 获取某个分组中的子类的id
     *
     * @param groupPosition 分组位置
     * @param childPosition 子类位置
     * @return
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * 分组和子类是否持有稳定的ID, 就是说底层数据的改变会不会影响到它们。
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 获取显示指定分组的视图
     *
     * @param groupPosition 组位置
     * @param isExpanded    该组是展开状态还是伸缩状态
     * @param convertView   重用已有的视图对象
     * @param parent        返回的视图对象始终依附于的视图组
     * @return
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new layout is inflated on every call and convertView is not reused, so no visibility
        // or text from an earlier row carries into this one.
        View view = LayoutInflater.from(context).inflate(R.layout.item_mood_layout, null);
        ImageView user_head_img = (ImageView) view.findViewById(R.id.user_head_img);
        ImageView mood_img = (ImageView) view.findViewById(R.id.mood_img);
        TextView mood_name_text = (TextView) view.findViewById(R.id.mood_name_text);
        TextView mood_time_text = (TextView) view.findViewById(R.id.mood_time_text);
        TextView mood_text = (TextView) view.findViewById(R.id.mood_text);
        TextView length_text = (TextView) view.findViewById(R.id.length_text);
        TextView duaring_text = (TextView) view.findViewById(R.id.duaring_text);
        TextView location_text = (TextView) view.findViewById(R.id.location_text);
        TextView like_text = (TextView) view.findViewById(R.id.like_text);
        TextView comment_text = (TextView) view.findViewById(R.id.comment_text);
        TextView like_people_text = (TextView) view.findViewById(R.id.like_people_text);
        RelativeLayout img_rl = (RelativeLayout) view.findViewById(R.id.img_rl);
        TextView cityName = (TextView) view.findViewById(R.id.city_name);
        TextView white = (TextView) view.findViewById(R.id.white);
        TextView citySpaceText = (TextView) view.findViewById(R.id.city_space_text);
        TextView downloadText = (TextView) view.findViewById(R.id.download_text);
        TextView right = (TextView) view.findViewById(R.id.right);
        CyclingLinesBean cyclingActivity = group.get(groupPosition);
        // The white spacer is hidden above the first group only, so it appears only between
        // consecutive posts.
        if (groupPosition == 0) {
            white.setVisibility(View.GONE);
        } else {
            white.setVisibility(View.VISIBLE);
        }
        mood_name_text.setText(cyclingActivity.getMemberName());
        // Null, empty and the literal text "null" are all treated as no description, and the text
        // view is collapsed.
        if (cyclingActivity.getDescription() != null && !TextUtils.isEmpty(cyclingActivity.getDescription()) && !cyclingActivity.getDescription().equals("null")) {
            mood_text.setVisibility(View.VISIBLE);
            mood_text.setText(cyclingActivity.getDescription());
        } else {
            mood_text.setText("");
            mood_text.setVisibility(View.GONE);
        }
        // Precondition: both times are non-null and at least 8 characters long. For a 19-character
        // value shaped "yyyy-MM-dd HH:mm:ss", substring(5, 16) drops the year prefix and the
        // seconds, leaving "MM-dd HH:mm", so the label reads start - end.
        mood_time_text.setText(cyclingActivity.getStartTime().substring(5, cyclingActivity.getStartTime().length() - 3) + " - " + cyclingActivity.getEndTime().substring(5, cyclingActivity.getEndTime().length() - 3));
        // Glide shows the same placeholder image while loading and when the load fails, so the map
        // and head views always end up with some image.
        Glide.with(context).load(cyclingActivity.getThumbIcon()).centerCrop().placeholder(R.mipmap.map_none).error(R.mipmap.map_none).crossFade().into(mood_img);
        Glide.with(context).load(cyclingActivity.getHeadImgUrl()).centerCrop().placeholder(R.mipmap.head_s).error(R.mipmap.head_s).crossFade().into(user_head_img);
        length_text.setText("里程：" + cyclingActivity.getSumKm() + "km");
        String brTrack_text = cyclingActivity.getBrTrack();
        location_text.setText(cyclingActivity.getBikePosition());
        duaring_text.setText("时长：" + cyclingActivity.getSumH() + "h");
        // Comment, like and image taps all carry the whole post bean as their tag; the shared
        // listener has to tell them apart by the view itself.
        comment_text.setTag(group.get(groupPosition));
        comment_text.setOnClickListener(mOnClickListener);
        like_text.setTag(group.get(groupPosition));
        like_text.setOnClickListener(mOnClickListener);
        ArrayList<PraisesBean> praiselist = cyclingActivity.getPraiselist();
        String prasinameText = "";
        if (praiselist != null && !praiselist.isEmpty()) {
            // Each name is prefixed with a comma: for names A and B the loop builds ",A,B", and
            // substring(1) drops the leading comma to give "A,B".
            for (int i = 0; i < praiselist.size(); i++) {
                //获得点赞人姓名
                prasinameText = prasinameText + "," + praiselist.get(i).getPraisename();
            }
            like_people_text.setText(prasinameText.substring(1, prasinameText.length()));
        } else {
            like_people_text.setText("尚未有人点赞！");
        }
        // Precondition: getPraiseStatus is non-null. Only "0" shows the not-liked icon; any other
        // value counts as liked.
        if (cyclingActivity.getPraiseStatus().equals("0")) {
            like_text.setBackgroundResource(R.mipmap.icon_bu_like);
        } else {
            like_text.setBackgroundResource(R.mipmap.icon_bu_likeon);
        }
        img_rl.setTag(group.get(groupPosition));
        img_rl.setOnClickListener(mOnClickListener);
        return view;
    }

    /**
     * 获取显示指定分组中的指定子元素的视图
     *
     * @param groupPosition 组位置
     * @param childPosition 子元素位置
     * @param isLastChild   子元素是否处于组中的最后一个
     * @param convertView   重用已有的视图(View)对象
     * @param parent        返回的视图(View)对象始终依附于的视图组
     * @return
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment_layout, null);
        TextView reply_text = (TextView) view.findViewById(R.id.reply_text);
        TextView text = (TextView) view.findViewById(R.id.text);
        TextView reply2_text = (TextView) view.findViewById(R.id.reply2_text);
        TextView content_text = (TextView) view.findViewById(R.id.content_text);
        // childPosition is bounded by getChildrenCount, which uses this same group's list size.
        CommentsBean commentsBean = group.get(groupPosition).getList().get(childPosition);
        content_text.setText(commentsBean.getComment());
        // With no reply target, the row is a plain comment shown as "nickname:". With a target, it
        // reads nickname, the linking text view, then "target:".
        if (TextUtils.isEmpty(commentsBean.getBeMemberId())) {
            text.setVisibility(View.GONE);
            reply2_text.setVisibility(View.GONE);
            reply_text.setText(commentsBean.getNickname() + ":");
        } else {
            text.setVisibility(View.VISIBLE);
            reply2_text.setVisibility(View.VISIBLE);
            reply_text.setText(commentsBean.getNickname());
            reply2_text.setText(commentsBean.getBeMemberName() + ":");
        }
        // Both name views carry the same comment bean as their tag, so a tap on either one hands
        // the listener that comment.
        reply2_text.setOnClickListener(mOnClickListener);
        reply2_text.setTag(commentsBean);

        reply_text.setOnClickListener(mOnClickListener);
        reply_text.setTag(commentsBean);
        return view;
    }

    /**
     * 是否选中指定位置上的子元素。 true:选中 false:不选中
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
