/*
 * Backs an ExpandableListView for one member's page. Each group is a ride post with its comments
 * as children, and the first group also shows a profile header above its post. The header fields
 * (the member's name, head image, sex, follow state and counts) are read from the first
 * CyclingLinesBean only. Post views pass their bean as the view tag to the single shared listener.
 * The header's back, follow, publish, fans and attention views use the same listener without tags.
 */
package com.lanlalor.cyclingworld.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.bean.CommentsBean;
import com.lanlalor.cyclingworld.bean.CyclingLinesBean;
import com.lanlalor.cyclingworld.bean.PraisesBean;

import java.util.ArrayList;

public class HisCyclingExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;

    private ArrayList<CyclingLinesBean> group;

    private View.OnClickListener mOnClickListener;

    int num;
    int all = 0, all_cancle = 0;

    /**
     * The caller's list is held by reference, not copied; null means zero groups.
     */
    public HisCyclingExpandableAdapter(Context context, ArrayList<CyclingLinesBean> list, View.OnClickListener mOnClickListener) {
        this.context = context;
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
        // A null comment list means that group has no children.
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
        // Ids are positions, which is why hasStableIds reports false.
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
        // Each call inflates a fresh layout and ignores convertView, so the header visibility set
        // for group 0 never carries into another row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_his_mood_layout, null);
        final ImageView user_head_img = (ImageView) view.findViewById(R.id.user_head_img);
        final ImageView mood_img = (ImageView) view.findViewById(R.id.mood_img);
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
        RelativeLayout title_rl = (RelativeLayout) view.findViewById(R.id.title_rl);
        TextView cityName = (TextView) view.findViewById(R.id.city_name);
        TextView white = (TextView) view.findViewById(R.id.white);
        TextView citySpaceText = (TextView) view.findViewById(R.id.city_space_text);
        TextView downloadText = (TextView) view.findViewById(R.id.download_text);
        TextView right = (TextView) view.findViewById(R.id.right);
        ImageView biguser_head_img = (ImageView) view.findViewById(R.id.biguser_head_img);
        TextView back_text = (TextView) view.findViewById(R.id.back_text);
        // Header views get the shared listener with no tag, so the listener can only tell them
        // apart by the view itself.
        back_text.setOnClickListener(mOnClickListener);
        TextView memberName_text = (TextView) view.findViewById(R.id.memberName_text);
        TextView sex_text = (TextView) view.findViewById(R.id.sex_text);
        TextView attenstatus_text = (TextView) view.findViewById(R.id.attenstatus_text);
        attenstatus_text.setOnClickListener(mOnClickListener);
        TextView atten_text = (TextView) view.findViewById(R.id.atten_text);
        TextView fans_text = (TextView) view.findViewById(R.id.fans_text);
        TextView publish_text = (TextView) view.findViewById(R.id.publish_text);
        LinearLayout my_publish_ll = (LinearLayout) view.findViewById(R.id.my_publish_ll);
        my_publish_ll.setOnClickListener(mOnClickListener);
        LinearLayout fans_ll = (LinearLayout) view.findViewById(R.id.fans_ll);
        fans_ll.setOnClickListener(mOnClickListener);
        LinearLayout attention_ll = (LinearLayout) view.findViewById(R.id.attention_ll);
        attention_ll.setOnClickListener(mOnClickListener);
        final CyclingLinesBean cyclingActivity = group.get(groupPosition);
        // Only group 0 shows the profile header without the spacer; every later group shows the
        // spacer and hides the header.
        if (groupPosition == 0) {
            white.setVisibility(View.GONE);
            title_rl.setVisibility(View.VISIBLE);
            // Precondition: getOtherMemberId is non-null. The follow button is hidden when it
            // equals the value returned by CyclingWorldApplication.getUserData("memberId").
            if(cyclingActivity.getOtherMemberId().equals(CyclingWorldApplication.getUserData("memberId"))){
                attenstatus_text.setVisibility(View.GONE);
            }
            // Sex "1" selects the male icon and "2" the female icon. Any other non-empty value
            // shows the view with the layout's default background, while null, empty or "null"
            // hides it.
            if (cyclingActivity.getSex() != null && !TextUtils.isEmpty(cyclingActivity.getSex()) && !cyclingActivity.getSex().equals("null")) {
                sex_text.setVisibility(View.VISIBLE);
                if(cyclingActivity.getSex().equals("1")){
                    sex_text.setBackgroundResource(R.mipmap.gender_man);
                }else if(cyclingActivity.getSex().equals("2")){
                    sex_text.setBackgroundResource(R.mipmap.gender_woman);
                }
            } else {
                sex_text.setVisibility(View.GONE);
            }
            // Only a follow status of "1" selects the follow button; null, empty, "null" or any
            // other value leaves it unselected.
            if(cyclingActivity.getAttenStatus()!=null&&!TextUtils.isEmpty(cyclingActivity.getAttenStatus())&&!cyclingActivity.getAttenStatus().equals("null")){
                if(cyclingActivity.getAttenStatus().equals("1")){
                    attenstatus_text.setSelected(true);
                }else{
                    attenstatus_text.setSelected(false);
                }
            }else {
                attenstatus_text.setSelected(false);
            }
            Glide.with(context).load(cyclingActivity.getHisheadImgUrl()).centerCrop().placeholder(R.mipmap.head_s).error(R.mipmap.head_s).crossFade().into(biguser_head_img);
            // The counts and the name are read from the first bean, so the caller must set them on
            // element 0.
            atten_text.setText(cyclingActivity.getAttenCount());
            fans_text.setText(cyclingActivity.getBeAttenCount());
            publish_text.setText(cyclingActivity.getActivityCount());
            memberName_text.setText(cyclingActivity.getHismemberName());
        } else {
            white.setVisibility(View.VISIBLE);
            title_rl.setVisibility(View.GONE);
        }

        mood_name_text.setText(cyclingActivity.getMemberName());
        // Null, empty and the literal text "null" all hide the description view.
        if (cyclingActivity.getDescription() != null && !TextUtils.isEmpty(cyclingActivity.getDescription()) && !cyclingActivity.getDescription().equals("null")) {
            mood_text.setVisibility(View.VISIBLE);
            mood_text.setText(cyclingActivity.getDescription());
        } else {
            mood_text.setText("");
            mood_text.setVisibility(View.GONE);
        }
        // Precondition: both times are non-null and at least 8 characters long. A 19-character
        // "yyyy-MM-dd HH:mm:ss" value is cut by substring(5, 16) to "MM-dd HH:mm".
        mood_time_text.setText(cyclingActivity.getStartTime().substring(5, cyclingActivity.getStartTime().length() - 3) + " - " + cyclingActivity.getEndTime().substring(5, cyclingActivity.getEndTime().length() - 3));
        Glide.with(context).load(cyclingActivity.getThumbIcon()).centerCrop().placeholder(R.mipmap.map_none).error(R.mipmap.map_none).crossFade().into(mood_img);
        Glide.with(context).load(cyclingActivity.getHeadImgUrl()).centerCrop().placeholder(R.mipmap.head_s).error(R.mipmap.head_s).crossFade().into(user_head_img);
        length_text.setText("里程：" + cyclingActivity.getSumKm() + "km");
        String brTrack_text = cyclingActivity.getBrTrack();
        location_text.setText(cyclingActivity.getBikePosition());
        duaring_text.setText("时长：" + cyclingActivity.getSumH() + "h");
        // Comment, like and image taps carry the post bean as their tag, unlike the untagged
        // header views.
        comment_text.setTag(group.get(groupPosition));
        comment_text.setOnClickListener(mOnClickListener);
        like_text.setTag(group.get(groupPosition));
        like_text.setOnClickListener(mOnClickListener);
        ArrayList<PraisesBean> praiselist = cyclingActivity.getPraiselist();
        String prasinameText = "";
        if (praiselist != null && !praiselist.isEmpty()) {
            // For names A and B the loop builds ",A,B", and substring(1) strips the leading comma,
            // giving "A,B".
            for (int i = 0; i < praiselist.size(); i++) {
                //获得点赞人姓名
                prasinameText = prasinameText + "," + praiselist.get(i).getPraisename();
            }
            like_people_text.setText(prasinameText.substring(1, prasinameText.length()));
        } else {
            like_people_text.setText("尚未有人点赞！");
        }
        // Precondition: getPraiseStatus is non-null. Only "0" shows the not-liked icon; every
        // other value shows the liked one.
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
        // Every element of getList() must be a CommentsBean or this line throws.
        CommentsBean commentsBean = group.get(groupPosition).getList().get(childPosition);
        content_text.setText(commentsBean.getComment());
        // An empty reply target gives "nickname:". Otherwise the row shows nickname, the linking
        // text view and "target:".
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
        // Both name views carry the comment bean as their tag, so a tap on either one passes the
        // same comment to the listener.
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
