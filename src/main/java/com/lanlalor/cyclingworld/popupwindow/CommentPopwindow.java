/*
 * Full-screen comment input popup. The constructor inflates the layout, sends send-button clicks
 * to the caller's listener and makes the window focusable with a transparent background. A caller
 * reads the typed text through getText and can call showKeyboard from any thread to focus the
 * field and raise the soft keyboard. A touch that reaches the root view hides the keyboard and
 * dismisses the window, while the empty listener on the content block keeps taps inside it from
 * counting as outside touches.
 */
package com.lanlalor.cyclingworld.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lanlalor.cyclingworld.R;

/**
 * 创建评论弹框
 */
public class CommentPopwindow extends PopupWindow {

    /**
     * Root of the inflated layout; its touch listener is what closes the window.
     */
    private View mMenuView;
    private EditText input_edit;
    private Button send_btn;
    private RelativeLayout rl;

    @SuppressWarnings("deprecation")
    public CommentPopwindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popwindow_comment_layout, null);
        rl = (RelativeLayout) mMenuView.findViewById(R.id.rl);
        input_edit = (EditText) mMenuView.findViewById(R.id.input_edit);
        input_edit.setText("");
        send_btn = (Button) mMenuView.findViewById(R.id.send_btn);
        // Send clicks go only to the caller, who reads getText; this class does not dismiss on
        // send.
        send_btn.setOnClickListener(itemsOnClick);

        // An empty click listener makes the content block clickable, so touches inside it are
        // consumed there and never reach the root view's dismiss handler.
        rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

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
        // 实例化一个ColorDrawable颜色为透明
        final ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 触摸弹出框内容之外的区域时隐藏软键盘并销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The keyboard is hidden before dismissing, while input_edit is still attached and
                // has a window token.
                HideSoftInput();
                dismiss();
                return true;
            }
        });

    }

    public void showKeyboard() {
        // Off the main thread the call reposts itself to the field's queue, so the focus and
        // keyboard work runs on the UI thread.
        if (input_edit != null && Looper.myLooper() != Looper.getMainLooper()) {// 计时器线程调用时转到主线程
            input_edit.post(new Runnable() {
                public void run() {
                    showKeyboard();
                }
            });
        } else if (input_edit != null) {
            //设置可获得焦点
            input_edit.setFocusable(true);
            // The field must be focusable and focused before showSoftInput, which acts on the
            // focused view.
            input_edit.setFocusableInTouchMode(true);
            //请求获得焦点
            input_edit.requestFocus();
            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) input_edit
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(input_edit, 0);
            inputManager.showSoftInput(input_edit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Returns the text as typed, untrimmed; it can be empty.
     */
    public String getText() {
        return input_edit.getText().toString();
    }

    // 隐藏软键盘
    private void HideSoftInput() {
        if (input_edit != null) {
            InputMethodManager inputManager = (InputMethodManager) input_edit
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(input_edit.getWindowToken(), 0);
        }
    }
}
