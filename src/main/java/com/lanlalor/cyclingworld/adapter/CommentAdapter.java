/*
 * Renders each CommentsBean as one line of styled, partly clickable text. An empty parentId marks
 * a comment on the article itself: the nickname and the colon after it are blue and open
 * HisCyclingsActivity, and the comment body is black. Otherwise the row shows a fixed reply
 * sentence, with the replier and the replied-to name in blue and the reply body in black. The
 * spans respond to taps only because LinkMovementMethod is set on the TextView.
 */
package com.lanlalor.cyclingworld.adapter;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.bean.CommentsBean;
import com.lanlalor.cyclingworld.mine.HisCyclingsActivity;

import java.util.ArrayList;

/**
 * 评论列表
 */
public class CommentAdapter extends BaseAdapter {
    /**
     * Held by reference; a null list yields no rows.
     */
    private ArrayList<CommentsBean> list;

    public CommentAdapter(ArrayList<CommentsBean> list) {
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
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_comment_layout, null);
            viewHolder = new ViewHolder();

            viewHolder.reply_text = (TextView) convertView.findViewById(R.id.reply_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CommentsBean bean = list.get(position);
        // TextUtils.isEmpty treats both null and "" as empty, so either one selects the
        // article-comment branch.
        if (TextUtils.isEmpty(bean.getParentId())) {//回复的是文章

            String content = bean.getNickname() + "："
                    + bean.getComment();
            // rep1 runs up to and including the first full-width colon: for nickname ab and
            // comment hi, content is ab：hi, the colon is at index 2, so rep1 is ab： with length 3.
            // A colon inside the nickname would end rep1 early.
            String rep1 = content.substring(0, content.indexOf("：") + 1);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(content);

            // Covers [0,3) in that example; tapping it starts HisCyclingsActivity with the bean's
            // parentId and memberId as extras.
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(parent.getContext(), HisCyclingsActivity.class);
                    intent.putExtra("parentId", bean.getParentId());
                    intent.putExtra("memberId", bean.getMemberId());
                    parent.getContext().startActivity(intent);
                }

                // Draws the span blue and removes the default link underline.
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(parent.getContext().getResources().getColor(R.color.text_blue));
                    ds.setUnderlineText(false); // 去掉下划线

                }

            }, 0, rep1.length(), 0);

            // A ClickableSpan with an empty onClick serves only to colour the body black without
            // an underline, covering [3,5) in the example.
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(parent.getContext().getResources().getColor(R.color.text_black));
                    ds.setUnderlineText(false); // 去掉下划线

                }

            }, rep1.length(), content.length(), 0);
            // Without LinkMovementMethod, the ClickableSpan onClick handlers would never fire.
            viewHolder.reply_text.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.reply_text.setText(ssb, TextView.BufferType.SPANNABLE);
        } else {//回复的是回复（评论）
            // Offsets come from this fixed text: 回复 starts at index 2, ： is at index 6, and the
            // whole string is 17 characters long.
            String content = "阿风回复小林：下次一定要参加...";
            // rep1 is the two characters before 回复, rep2 is 回复 plus the replied-to name (length
            // 4), and rep_con is everything before the colon (length 6).
            String rep1 = content.substring(0, content.indexOf("回复"));
            String rep2 = content.substring(content.indexOf("回复"), content.indexOf("："));
            String rep_con = content.substring(0, content.indexOf("："));
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(content);

            // Blue span [0,2) over the replier; tapping it only shows a toast.
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    ToastUtils.showTextToast(parent.getContext(), "点击！！！");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(parent.getContext().getResources().getColor(R.color.text_blue));
                    ds.setUnderlineText(false); // 去掉下划线
                }

            }, 0, rep1.length(), 0);

            // Black span from rep_con.length() to the end, [6,17), covering the colon and the
            // reply text.
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(parent.getContext().getResources().getColor(R.color.text_black));
                    ds.setUnderlineText(false); // 去掉下划线

                }

            }, rep_con.length(), content.length(), 0);

            // The +2 skips the two characters of 回复, so this blue span is [4,6) and covers only
            // the replied-to name; 回复 itself, [2,4), keeps the TextView's default colour.
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(parent.getContext().getResources().getColor(R.color.text_blue));
                    ds.setUnderlineText(false); // 去掉下划线

                }

            }, rep1.length() + 2, rep1.length() + rep2.length(), 0);
            // Also needed here so the spans' taps are dispatched.
            viewHolder.reply_text.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.reply_text.setText(ssb, TextView.BufferType.SPANNABLE);
        }
        return convertView;
    }

    /**
     * Holds each row's single reply TextView.
     */
    protected class ViewHolder {
        private TextView reply_text;
    }
}
