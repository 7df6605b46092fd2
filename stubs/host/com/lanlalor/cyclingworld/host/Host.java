/*
 * Stand-in for the part of Android that Robolectric leaves to its caller (test scope). Robolectric records what the app
 * asks of the system (startActivity, startActivityForResult, startService, bindService) but carries none of it out; this
 * host does: it starts the backend replacement and points the JVM's proxy setting at it, launches the manifest's
 * LAUNCHER activity, builds each activity the app starts (a singleTask activity already in the stack gets onNewIntent),
 * delivers results when an activity finishes, creates and starts the app's services (binding answered with the service's
 * own binder), and idles the paused main looper after each step. As a phone, it has a status bar and a clock that starts at
 * the time of day.
 */
package com.lanlalor.cyclingworld.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.lanlalor.cyclingworld.server.BackendServer;
import com.squareup.okhttp.ConnectionPool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Host {

	/** One running activity, with the request it was started for (or -1) by the activity below it. */
	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	public final BackendServer server;
	public final Application app;
	private final List<Entry> stack = new ArrayList<Entry>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** Intents the app started that no component of this app answers (browser, dialer, installer, home screen). */
	public final List<Intent> outside = new ArrayList<Intent>();
	private final Set<ServiceConnection> bound = Collections.newSetFromMap(new IdentityHashMap<ServiceConnection, Boolean>());

	private Host(BackendServer server) {
		this.server = server;
		this.app = RuntimeEnvironment.getApplication();
	}

	/** Sets up the backend's state (members, data) before the app starts. */
	public interface Setup {
		void on(BackendServer server) throws Exception;
	}

	/** Starts the backend replacement, then the app as a user would: its launcher activity. */
	public static Host start() throws Exception {
		return start(null);
	}

	public static Host start(Setup setup) throws Exception {
		BackendServer server = BackendServer.start(0);
		if (setup != null) {
			setup.on(server);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// the merchant notify URL WeChat Pay (its stand-in) posts a paid order's notice to
		System.setProperty("cyclingworld.wxpay.notify", "http://127.0.0.1:" + server.port() + "/bike/api/v1/wallet/wxpay_notify.do");
		// the phone's clock: the looper's starts at the time of day, and the fix timing reads it (robolectric.properties)
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Host host = new Host(server);
		// OkHttp pools connections across clients: one left open to an earlier backend (a test that failed before its
		// stop) would take this run's downloads there
		ConnectionPool.getDefault().evictAll();
		// a user works the screen by touch: the device is in touch mode (what gets focus when a window opens)
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		statusBar();
		host.idle();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(host.app.getPackageName());
		ResolveInfo info = host.app.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(host.app, info.activityInfo.name);
		host.launch(launch, -1);
		host.idle();
		return host;
	}

	/**
	 * A phone's status bar (24 dp at the top): its window manager gives each window that inset, which layouts with
	 * fitsSystemWindows take as padding. Robolectric models the bar in its SystemUi (not public), with none by default.
	 */
	private static void statusBar() throws Exception {
		Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
		Method display = systemUi.getMethod("systemUiForDefaultDisplay");
		Method set = systemUi.getMethod("setStatusBarBehavior", Class.forName("org.robolectric.shadows.SystemUi$StatusBarBehavior"));
		display.setAccessible(true);
		set.setAccessible(true);
		Field standard = systemUi.getField("STANDARD_STATUS_BAR");
		standard.setAccessible(true);
		set.invoke(display.invoke(null), standard.get(null));
	}

	/** The user opens the app again from its icon (say after leaving it): the manifest's LAUNCHER activity starts. */
	public void launcher() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		launch.setClassName(app, app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
		launch(launch, -1);
		idle();
	}

	public void stop() {
		for (boolean top = true; !stack.isEmpty(); top = false) { // those below the top are stopped already
			Entry entry = stack.remove(stack.size() - 1);
			(top ? entry.controller.pause().stop() : entry.controller).destroy();
		}
		server.stop();
	}

	/** The activity on top. */
	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T current(Class<T> type) {
		Activity top = current();
		if (!type.isInstance(top)) {
			throw new AssertionError("expected " + type.getSimpleName() + " on top, found "
					+ (top == null ? "nothing" : top.getClass().getSimpleName()));
		}
		return (T) top;
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> controller = services.get(type.getName());
		return controller == null ? null : (T) controller.get();
	}

	/** Presses Back on the top activity (down, then up, through the window's key dispatch as Android does). */
	public void back() {
		Activity top = current();
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Lets time pass on the main looper (timers, delayed posts, location fixes), carrying out what the app asks. */
	public void idleFor(long millis) {
		long step = 100;
		for (long t = 0; t < millis; t += step) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, millis - t)));
			carryOut();
		}
		idle();
	}

	/** Runs the main looper until the app is still, carrying out each start, finish and service request it made. */
	public void idle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (carryOut());
	}

	/** Waits (bounded) for background work such as a request to the backend, then idles. */
	public void await(java.util.function.BooleanSupplier done, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			idle();
		}
	}

	/** Waits until the requests in flight of the top activity's exchange have come back. */
	public void settle() {
		long end = System.currentTimeMillis() + 10000;
		boolean again;
		do {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idle();
			again = carryOut() || (busy() && System.currentTimeMillis() < end);
			if (!again) {
				idle(); // an answer handled here may send the next request
				again = busy() && System.currentTimeMillis() < end;
			}
		} while (again);
	}

	private boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith("com.teltetra.exchange")) { // also one started but not yet running
				return true;
			}
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith("com.teltetra.exchange") || e.getClassName().startsWith("com.qiniu")) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean carryOut() {
		boolean acted = false;
		// Robolectric lists each bindService among the started services too: that many of them only create the service
		int binds = 0;
		for (ServiceConnection c : shadowOf(app).getBoundServiceConnections())
			if (bound.add(c))
				binds++;
		bound.retainAll(shadowOf(app).getBoundServiceConnections());
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			startService(service, binds-- <= 0);
			acted = true;
		}
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			int requestCode = -1;
			Activity top = current();
			if (top != null) {
				ShadowActivity.IntentForResult forResult = shadowOf(top).peekNextStartedActivityForResult();
				if (forResult != null && forResult.intent == started) {
					requestCode = shadowOf(top).getNextStartedActivityForResult().requestCode;
				}
			}
			launch(started, requestCode);
			acted = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).controller.get().isFinishing()) {
				finish(i);
				acted = true;
			}
		}
		return acted;
	}

	private void startService(Intent intent, boolean start) {
		ComponentName component = intent.getComponent();
		try {
			app.getPackageManager().getServiceInfo(component, 0);
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
			outside.add(intent); // not a service of the manifest: Android starts nothing either
			return;
		}
		ServiceController<? extends Service> controller = services.get(component.getClassName());
		if (controller == null) {
			try {
				Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
				controller = Robolectric.buildService(type, intent).create();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			services.put(component.getClassName(), controller);
			// Android calls onBind only when a client binds, but here every service gets it once,
			// at creation, with the first intent that started or bound it.
			IBinder binder = controller.get().onBind(intent);
			if (binder != null) {
				shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
			}
		}
		if (start)
			controller.withIntent(intent).startCommand(0, 1);
	}

	private void launch(Intent intent, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
				outside.add(intent);
				return;
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		ActivityInfo info;
		try {
			info = app.getPackageManager().getActivityInfo(component, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError("not in the manifest: " + component.getClassName());
		}
		// With FLAG_ACTIVITY_CLEAR_TOP alone, Android finishes and recreates a standard-mode
		// target; here the target is always kept and gets onNewIntent.
		if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry entry = stack.get(i);
				if (entry.controller.get().getClass().getName().equals(component.getClassName())) {
					boolean stopped = stack.size() > i + 1; // as Android, a stopped activity is started before its new intent
					for (boolean top = true; stack.size() > i + 1; top = false) { // those below the top are stopped already
						Entry above = stack.remove(stack.size() - 1);
						(top ? above.controller.pause().stop() : above.controller).destroy();
					}
					(stopped ? entry.controller.restart() : entry.controller.pause()).newIntent(intent).resume();
					return;
				}
			}
		}
		// Android stops the activity below only after the new one has resumed; here it is paused
		// and stopped before the new one is created.
		if (!stack.isEmpty() && !current().isFinishing()) {
			stack.get(stack.size() - 1).controller.pause().stop();
		}
		try {
			Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			stack.add(new Entry(controller, intent, requestCode));
			controller.create();
			if (!controller.get().isFinishing()) { // as Android, an activity finished in onCreate is not started
				controller.start().postCreate(null).resume().visible().topActivityResumed(true);
			}
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private void finish(int index) {
		Entry entry = stack.remove(index);
		Activity done = entry.controller.get();
		if (done.getWindow().getDecorView().isAttachedToWindow()) {
			entry.controller.pause().stop();
		}
		entry.controller.destroy();
		if (index == stack.size() && !stack.isEmpty()) {
			Entry below = stack.get(stack.size() - 1);
			if (entry.requestCode != -1) {
				shadowOf(below.controller.get()).receiveResult(entry.intent, shadowOf(done).getResultCode(),
						shadowOf(done).getResultIntent());
			}
			below.controller.restart().resume();
		}
	}
}
