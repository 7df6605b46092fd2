/*
 * The start command's entry (test scope, run only when named: mvn -B -q test -Dtest=RunApp): starts the app in the host
 * as a user would, prints the texts visible on the first screen and writes a screenshot to target/first-screen.png.
 */
package com.lanlalor.cyclingworld.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void firstScreen() throws Exception {
		Host host = Host.start();
		host.settle();
		View root = host.current().getWindow().getDecorView();
		// images load on the loaders' own threads: let real time pass (at most 5 s) until the pictures shown are in
		for (int i = 0; i < 50 && pictureMissing(root); i++) {
			Thread.sleep(100);
			host.idleFor(100);
		}
		host.idleFor(1000); // their cross-fades end
		System.out.println("== " + host.current().getClass().getSimpleName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/first-screen.png");
		host.stop();
	}

	private static boolean pictureMissing(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() == null) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (pictureMissing(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
