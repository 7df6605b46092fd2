/*
 * Centered loading dialog whose two images spin in opposite directions. onCreate, which the
 * platform runs on the first show, builds both rotations into one AnimatorSet. show starts that
 * set and dismiss ends it.
 */
package com.lanlalor.cyclingworld.view.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.lanlalor.cyclingworld.R;

public class LoadingProgressDialog extends Dialog {

	/**
	 * Holds the most recent dialog from createDialog; each call replaces it.
	 */
	private static LoadingProgressDialog loadingProgressDialog = null;
 
	private AnimatorSet set;

	private ImageView loading_img;

	private ImageView loading_img2;
 
	/**
	 * All three constructors ignore their theme and resid arguments and always apply the
	 * loading_dialog style.
	 */
	public LoadingProgressDialog(Context context) {
		super(context, R.style.loading_dialog);
	}
 
	public LoadingProgressDialog(Context context, int theme) {
		super(context, R.style.loading_dialog);
	} 

	public LoadingProgressDialog(Context context, int theme, int resid) {
		super(context, R.style.loading_dialog);
	}

	/**
	 * 得到自定义的progressDialog
	 * 
	 * @param context
	 * @return
	 */
	public static LoadingProgressDialog createDialog(Context context) {
		loadingProgressDialog = new LoadingProgressDialog(context,R.style.loading_dialog);
		loadingProgressDialog.setContentView(R.layout.loading_dialog);
		loadingProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		loadingProgressDialog.setCanceledOnTouchOutside(false);

		return loadingProgressDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set again here so a dialog built with a constructor alone, without
		// createDialog, still has both images for findViewById.
		setContentView(R.layout.loading_dialog);
		setCanceledOnTouchOutside(false);

		loading_img = findViewById(R.id.loading_img);
		loading_img2 = findViewById(R.id.loading_img2);
		// loading_img turns counter-clockwise once every 1.5 s and loading_img2 clockwise once
		// every 1.2 s, each restarting from 0 without end.
		ValueAnimator rotateAnim = ObjectAnimator.ofFloat(loading_img, "rotation", 0f, -360f);
		rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
		rotateAnim.setRepeatMode(ValueAnimator.RESTART);
		rotateAnim.setDuration(1500);
        ValueAnimator rotateAnim2 = ObjectAnimator.ofFloat(loading_img2, "rotation", 0f, 360f);
        rotateAnim2.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim2.setRepeatMode(ValueAnimator.RESTART);
        rotateAnim2.setDuration(1200);

        set = new AnimatorSet();
        set.playTogether(rotateAnim, rotateAnim2);

	}

 	@Override
	public void show() {
		// super.show() must come first: on the first show it runs onCreate, which creates set, so
		// reversing the two lines would call start on null.
		super.show();
		set.start();
	}

    @Override
    public void dismiss() {
        super.dismiss();
        // a dialog never shown has no set yet
        if (set != null) {
            set.end();
        }
    }
}
