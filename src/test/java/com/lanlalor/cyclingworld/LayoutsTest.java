/*
 * Inflates every layout listed as a field of R.layout under the application's theme and collects
 * one line per layout that threw, giving its name and the innermost cause, so a single run reports
 * every broken layout at once instead of stopping at the first.
 */
package com.lanlalor.cyclingworld;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflatesAgainstTheAppTheme() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Wrapping the application in its manifest theme lets layouts that use theme attributes
		// resolve them as they would in a themed activity.
		Context context = new ContextThemeWrapper(app, app.getApplicationInfo().theme);
		LayoutInflater inflater = LayoutInflater.from(context);
		List<String> failed = new ArrayList<String>();
		Field[] layouts = R.layout.class.getFields();
		for (Field layout : layouts) {
			try {
				// Each layout is attached to its own new FrameLayout, so it gets parent layout
				// params and no state is left over from the previous layout.
				inflater.inflate(layout.getInt(null), new FrameLayout(context), true);
			} catch (RuntimeException | LinkageError e) {
				Throwable cause = e;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				failed.add(layout.getName() + ": " + cause);
			}
		}
		// This guards against a pass with nothing checked, which would happen if R.layout had no
		// fields.
		assertTrue(layouts.length > 0);
		assertTrue(failed.size() + " of " + layouts.length + " layouts fail:\n" + String.join("\n", failed), failed.isEmpty());
	}
}
