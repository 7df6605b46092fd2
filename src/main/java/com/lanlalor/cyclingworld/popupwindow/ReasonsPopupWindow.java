/*
 * Full-screen picker for a reason: a list built from the given InsureBean items plus a free-text
 * field. Tapping a row marks it in ReasonsAdapter and stores its getMealName value; getText
 * returns that stored choice, or the trimmed typed text when no row was chosen. OK clicks go to
 * the caller's listener, which can read getText, while cancel and touches on the root outside the
 * content dismiss the window.
 */
package com.lanlalor.cyclingworld.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.ReasonsAdapter;
import com.lanlalor.cyclingworld.bean.InsureBean;

import java.util.ArrayList;

/**
 * 创建自定义请选择原因
 */
public class ReasonsPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private View mMenuView;
    private ListView reasons_list;
    private Context context;
    private ReasonsAdapter adapter;
    private ArrayList<InsureBean> list;
    private TextView ok_text, cancle_text;
    private EditText reasons_edittext;
    private LinearLayout rl;
    /**
     * Empty until a row is tapped; once set, it wins over any typed text, and typing does not
     * clear it.
     */
    private String reason = "";

    @SuppressWarnings("deprecation")
    public ReasonsPopupWindow(Activity context, View.OnClickListener itemsOnClick, ArrayList<InsureBean> list) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popwindow_rejectreason_layout, null);
        setClippingEnabled(false);
        rl = (LinearLayout) mMenuView.findViewById(R.id.rl);
        ok_text = (TextView) mMenuView.findViewById(R.id.ok_text);
        cancle_text = (TextView) mMenuView.findViewById(R.id.cancle_text);
        reasons_list = (ListView) mMenuView.findViewById(R.id.reasons_list);
        // The list passed to the constructor goes straight to the adapter.
        adapter = new ReasonsAdapter(context, list);
        reasons_list.setAdapter(adapter);
        reasons_edittext = (EditText) mMenuView.findViewById(R.id.reasons_edittext);

        reasons_list.setOnItemClickListener(this);
        // OK is left to the caller, which decides whether to dismiss.
        ok_text.setOnClickListener(itemsOnClick);
        // The empty listener makes the content block clickable, so taps inside it do not dismiss
        // the window.
        rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
        cancle_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation2);
        // 实例化一个ColorDrawable颜色为半透明
        final ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // Touches reaching the root view lie outside the content block, so they close the window.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});

    }

	@Override
	public void onItemClick(AdapterView<?> view, View itemView, int position, long id) {
		// Keys on the parent view's id, so only clicks from reasons_list are handled.
		switch (view.getId()) {
		case R.id.reasons_list:
			// The adapter holds the selected index; the bean is read back through getIndex, and
			// notifyDataSetChanged refreshes the rows after the change.
			adapter.setIndex(position);
			InsureBean bean = (InsureBean) adapter.getItem(adapter.getIndex());
			reason = bean.getMealName();
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
    public void setViewGone(int position) {
        switch (position) {

        }
    }
    public String getText() {
    	
        // Priority is the selected row's name, then the trimmed field text, then "": a picked row
        // plus typed "late" gives the row's name, while no row and "  late " gives "late".
        return !TextUtils.isEmpty(reason) ? reason : (!TextUtils.isEmpty(reasons_edittext.getText().toString().trim())?reasons_edittext.getText().toString().trim():"");
    }
}
