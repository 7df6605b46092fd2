/*
 * Custom view that draws a thin horizontal bar with a percentage label moving along it: the
 * reached segment ends where the label begins, and the unreached segment starts after it. Sizes
 * are fixed in dp and sp at construction. setProgress and setMax redraw through invalidate, and
 * setProgress also reports to an optional listener with the current value and the maximum.
 */
package com.lanlalor.cyclingworld.until;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with the percentage written at the point reached: the reached part of
 * the bar on its left, the rest on its right.
 */
public class NumberProgressBar extends View {
	private int mMaxProgress = 100;
	private int mCurrentProgress = 0;
	private Paint mReachedBarPaint;
	private Paint mUnreachedBarPaint;
	private Paint mTextPaint;
	private float mBarHeight;
	private float mTextOffset;
	private OnProgressBarListener mListener;

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Bar thickness of 2 dp and a 3 dp gap between bar and label, each converted to pixels
		// once.
		mBarHeight = 2 * density;
		mTextOffset = 3 * density;
		mReachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mReachedBarPaint.setColor(Color.rgb(66, 145, 241));
		mUnreachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mUnreachedBarPaint.setColor(Color.rgb(204, 204, 204));
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.rgb(66, 145, 241));
		mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the text's full ascent-to-descent span plus vertical padding; width takes
		// whatever the parent offers.
		int height = (int) (mTextPaint.descent() - mTextPaint.ascent()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The long multiply keeps large progress values from overflowing; for example, 30 of 200
		// gives 15%.
		String text = (int) (mCurrentProgress * 100L / mMaxProgress) + "%";
		float textWidth = mTextPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		// The track length leaves out the label and both gaps, so the label still fits at 100%.
		// With 300 px inside the padding, a 30 px label and 6 px of gaps, 50% ends the reached bar
		// 132 px in.
		float reachedEnd = left + (right - left - textWidth - 2 * mTextOffset) * mCurrentProgress / mMaxProgress;
		if (reachedEnd > left) {
			canvas.drawRect(left, centerY - mBarHeight / 2, reachedEnd, centerY + mBarHeight / 2, mReachedBarPaint);
		}
		float textStart = reachedEnd + mTextOffset;
		// Subtracting half of descent plus ascent centres the label vertically on the bar.
		canvas.drawText(text, textStart, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
		float unreachedStart = textStart + textWidth + mTextOffset;
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, centerY - mBarHeight / 2, right, centerY + mBarHeight / 2, mUnreachedBarPaint);
		}
	}

	public int getProgress() {
		return mCurrentProgress;
	}

	public int getMax() {
		return mMaxProgress;
	}

	public void setMax(int maxProgress) {
		if (maxProgress > 0) {
			mMaxProgress = maxProgress;
			invalidate();
		}
	}

	public void setProgress(int progress) {
		// Out-of-range values are ignored, not clamped, so incrementProgressBy(10) at 95 of 100
		// leaves the bar unchanged.
		if (progress >= 0 && progress <= mMaxProgress) {
			mCurrentProgress = progress;
			invalidate();
			if (mListener != null) {
				mListener.onProgressChange(mCurrentProgress, mMaxProgress);
			}
		}
	}

	public void incrementProgressBy(int by) {
		setProgress(mCurrentProgress + by);
	}

	public void setOnProgressBarListener(OnProgressBarListener listener) {
		mListener = listener;
	}
}
