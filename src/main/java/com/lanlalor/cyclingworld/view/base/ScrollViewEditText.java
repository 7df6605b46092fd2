package com.lanlalor.cyclingworld.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Multi-line EditText inside a ScrollView: while its text can scroll, a touch on it scrolls the
 * text instead of the ScrollView.
 */
public class ScrollViewEditText extends EditText {

    public ScrollViewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only when the text overflows in either direction; otherwise the ScrollView scrolls as
        // usual.
        if (canScrollVertically(1) || canScrollVertically(-1)) {
            int action = event.getAction();
            // Stops the parent intercepting for the rest of the gesture, and gives control back on
            // UP or CANCEL.
            getParent().requestDisallowInterceptTouchEvent(
                    action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }
}
