/*
 * Stand-in for the Android system around the app (host side, not part of the app): used by the
 * start command and by tests, inside a Robolectric sandbox (LooperMode PAUSED).
 *
 * It starts activities the way Android would: every intent an activity (or the application) starts
 * is taken from Robolectric's record, resolved against the manifest and built with
 * Robolectric.buildActivity; it keeps the back stack, pauses/stops/restarts/resumes activities as
 * the top changes (an activity under a translucent one stays paused, not stopped), destroys the
 * ones that called finish(), honours FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_SINGLE_TOP
 * (onNewIntent) and hands results of startActivityForResult back to the caller when the callee
 * finishes. Intents no activity of the app handles (ACTION_VIEW of an APK, ACTION_PICK, ...) are
 * only recorded: see outsideIntents() and answer().
 *
 * Waiting: settle() idles the main looper, waits while xUtils requests (HttpHandler.getPendingCount()),
 * image decodes (BitmapUtils.getPendingCount()) or AsyncTasks are running, follows started
 * activities, and lets the clock run on by at most SETTLE_HORIZON_MS (frames, short animations,
 * posts "a moment later"). Later tasks (the launcher's 1000 ms splash, for instance) run only
 * through advance(ms).
 *
 * Every step (type, click, clickRow, longClickRow, swipeRow, pull, menu, back, rotate) settles afterwards.
 */
package com.calvovex.pan.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.view.menu.ActionMenuItem;
import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.HttpHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Drives an app's activities and screen from test code. Each public step calls markStep() to reset
 * the toast and outside-intent marks, then acts on views found through windows(), which lists the
 * current activity's decor view and its dialogs and popups, and then settles. settle() calls
 * follow(), which drains Robolectric's started-activity record oldest first. follow() pairs each
 * intent with its starter through the starters map that the instrumentation monitor fills, and
 * passes it to startIntent(), which either records an Outside or builds an Entry. Each Entry holds
 * the lifecycle state the host believes its controller is in. updateStates() moves every entry
 * toward its wanted state in Android's order: pauses first, then restarts and resumes from the top
 * down, then stops.
 */
public class AppHost {

	/** How far settle() lets the clock run on its own (ms of the sandbox clock). */
	public static final long SETTLE_HORIZON_MS = 100;
	/** How long settle() waits for the network and background tasks (real ms). */
	public static final long BUSY_TIMEOUT_MS = 20000;

	private enum State { CREATED, PAUSED, RESUMED, STOPPED }

	/** One activity of the back stack. */
	private static final class Entry {
		ActivityController<? extends Activity> controller;
		Activity activity;
		State state = State.CREATED;
		Intent requestIntent; // as the caller passed it (key for receiveResult)
		Activity caller; // for results; null when started without a result wanted
		int requestCode = -1;
	}

	/** An intent that no activity of the app handles. */
	private static final class Outside {
		Intent intent;
		Activity caller;
		int requestCode;
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Entry> stack = new ArrayList<Entry>();
	private final List<Outside> outside = new ArrayList<Outside>();
	/** Who started each intent (the Context passed to Instrumentation.execStartActivity). */
	private final Map<Intent, Context> starters = Collections.synchronizedMap(new IdentityHashMap<Intent, Context>());
	private final AtomicInteger runningTasks = new AtomicInteger();
	private final ExecutorService taskPool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "apphost-asynctask");
		t.setDaemon(true);
		return t;
	});
	private int toastMark;
	private int outsideMark;
	private EditText lastEdit;
	private boolean hurried;

	public AppHost() {
		ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
			// the no-argument monitor is asked about every start and blocks nothing (null)
			@Override
			public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
				starters.put(intent, who);
				return null;
			}
		});
		// AsyncTasks run on a pool whose busy count settle() can see
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			runningTasks.incrementAndGet();
			taskPool.execute(() -> {
				try {
					command.run();
				} finally {
					runningTasks.decrementAndGet();
				}
			});
		});
	}

	// ------------------------------------------------------------------ launching

	/** Starts the manifest's launcher activity with a MAIN/LAUNCHER intent, then settles. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		if (info == null) {
			throw new IllegalStateException("the manifest has no MAIN/LAUNCHER activity");
		}
		main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		// startIntent() reads only FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_SINGLE_TOP, so these
		// task flags have no effect here. Calling launch() again pushes a new launcher instance
		// onto the single back stack, where Android would bring the existing task to the front.
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return launch(main);
	}

	/** Starts the activity the intent resolves to (e.g. a VIEW intent of a link), then settles. */
	public Activity launch(Intent intent) {
		markStep();
		startIntent(null, intent, -1);
		settle();
		return current();
	}

	// ------------------------------------------------------------------ waiting

	/**
	 * Runs the app until it is quiet: idles the main looper, waits (real time, at most
	 * BUSY_TIMEOUT_MS) while requests or AsyncTasks run, follows started and finished activities,
	 * and runs tasks due within SETTLE_HORIZON_MS of the sandbox clock.
	 */
	public void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + BUSY_TIMEOUT_MS;
		long clockLimit = SystemClock.uptimeMillis() + SETTLE_HORIZON_MS;
		boolean graced = false;
		while (true) {
			looper.idle();
			if (follow()) {
				continue;
			}
			if (!hurried && (HttpHandler.getPendingCount() > 0 || BitmapUtils.getPendingCount() > 0 || runningTasks.get() > 0)) {
				if (System.currentTimeMillis() > deadline) {
					throw new IllegalStateException("still busy after " + BUSY_TIMEOUT_MS + " ms: "
							+ HttpHandler.getPendingCount() + " request(s), " + runningTasks.get() + " task(s)");
				}
				sleep(5);
				continue;
			}
			long next = looper.getNextScheduledTaskTime().toMillis();
			long now = SystemClock.uptimeMillis();
			if (next > now && next <= clockLimit) {
				looper.idleFor(Duration.ofMillis(next - now));
				continue;
			}
			if (!graced) {
				// other threads (bitmap loading, own executors) get a moment to post their results
				graced = true;
				sleep(20);
				continue;
			}
			if (looper.isIdle()) {
				return;
			}
		}
	}

	/**
	 * Runs steps as a user who does not wait for the network: their settling leaves requests and
	 * background tasks running, to finish at a later step.
	 */
	public void hurry(Runnable steps) {
		hurried = true;
		try {
			steps.run();
		} finally {
			hurried = false;
		}
	}

	/** Waits for the network (and everything else settle() waits for). */
	public void waitNetwork() {
		markStep();
		settle();
	}

	/** Moves the sandbox clock on by millis, running what falls due, then settles. */
	public void advance(long millis) {
		markStep();
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ steps

	/** Types text into an EditText given by id name, by hint, or "*" (the first one) of the top window. */
	public void type(String idNameOrHint, String text) {
		markStep();
		View v = null;
		for (View root : windows(true)) {
			v = findEdit(root, idNameOrHint);
			if (v != null) {
				break;
			}
		}
		if (v == null) {
			throw new IllegalStateException("no EditText '" + idNameOrHint + "' shown\n" + describe());
		}
		EditText edit = (EditText) v;
		edit.requestFocus();
		edit.setText(text);
		edit.setSelection(edit.getText().length());
		lastEdit = edit;
		settle();
	}

	/** Presses the keyboard's action key (done, search, ...) in the EditText typed into last. */
	public void submit() {
		markStep();
		if (lastEdit == null) {
			throw new IllegalStateException("nothing typed to submit\n" + describe());
		}
		lastEdit.onEditorAction(lastEdit.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		settle();
	}

	/**
	 * Clicks a shown view given by id name or by its text (or content description): in the top
	 * window first (dialog, popup), then in the activity. A text inside a list row clicks the row.
	 * If no view matches, an options-menu item with that title is picked.
	 */
	public void click(String idNameOrText) {
		markStep();
		View v = view(idNameOrText);
		if (v == null) {
			MenuItem item = findMenuItem(idNameOrText);
			if (item == null) {
				throw new IllegalStateException("nothing to click: '" + idNameOrText + "'\n" + describe());
			}
			pick(item);
		} else {
			clickView(v);
		}
		settle();
	}

	/** Clicks the row of the shown list (top window first) at this adapter index (headers not counted). */
	public void clickRow(int adapterIndex) {
		markStep();
		AdapterView<?> list = list();
		int position = adapterIndex + headers(list);
		View row = showRow(list, position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Clicks the first row of the shown list that shows this text. */
	public void clickRow(String text) {
		clickRow(rowIndex(text));
	}

	/** Long-clicks the row of the shown list at this adapter index. */
	public void longClickRow(int adapterIndex) {
		markStep();
		AdapterView<?> list = list();
		int position = adapterIndex + headers(list);
		View row = showRow(list, position);
		AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
		if (l != null) {
			l.onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		} else if (row != null) {
			row.performLongClick();
		}
		settle();
	}

	/** Long-clicks the first row of the shown list that shows this text. */
	public void longClickRow(String text) {
		longClickRow(rowIndex(text));
	}

	/**
	 * A finger drags the row of the shown list at this adapter index from right to left across the
	 * list: a swipe list opens the row to its back-view buttons, a swipe-to-dismiss list drops it.
	 */
	public void swipeRow(int adapterIndex) {
		markStep();
		AdapterView<?> list = list();
		View row = showRow(list, adapterIndex + headers(list));
		float y = row.getTop() + row.getHeight() / 2f;
		float[] xs = { list.getWidth() - 10, list.getWidth() - 60, 10 };
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, xs[1], y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, xs[2], y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, xs[2], y, 0));
		settle();
	}

	/** Swipes the first row of the shown list that shows this text. */
	public void swipeRow(String text) {
		swipeRow(rowIndex(text));
	}

	/** A finger drags the shown pull-to-refresh list down from its top and lets go. */
	public void pull() {
		markStep();
		View v = list();
		while (v != null && !(v instanceof PullToRefreshBase)) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		if (v == null) {
			throw new IllegalStateException("the shown list has no pull-to-refresh\n" + describe());
		}
		long t = SystemClock.uptimeMillis();
		int x = v.getWidth() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 60; y <= 1000; y += 50) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
		settle();
	}

	/**
	 * Picks an item by title: of the action mode if one is shown, else of the options menu
	 * (sub-menu items included). "home" (or "up") is the action bar's home button.
	 */
	public void menu(String title) {
		markStep();
		MenuItem item = findMenuItem(title);
		if (item == null) {
			throw new IllegalStateException("no menu item '" + title + "'\n" + describe());
		}
		pick(item);
		settle();
	}

	/** Presses back: to the top window (dialog, popup) if one is shown, else to the activity. */
	public void back() {
		markStep();
		List<View> roots = windows(true);
		if (roots.isEmpty()) {
			throw new IllegalStateException("no activity to press back in");
		}
		View top = roots.get(0);
		long now = SystemClock.uptimeMillis();
		top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		settle();
	}

	/** The device is turned: the top activity is destroyed and made again from its saved state. */
	public void rotate() {
		markStep();
		Entry top = stack.get(stack.size() - 1);
		// recreate() builds the activity again from its saved state without changing the
		// configuration. Orientation-specific resources are therefore not chosen and the
		// manifest's android:configChanges is not consulted, unlike a real turn on Android.
		top.controller.recreate();
		top.activity = top.controller.get();
		settle();
	}

	/**
	 * Hands a result to the activity that started an outside intent for a result (for example the
	 * picture an ACTION_PICK would return).
	 */
	public void answer(Intent request, int resultCode, Intent data) {
		markStep();
		for (Outside o : outside) {
			if (o.intent == request) {
				if (o.requestCode < 0 || o.caller == null) {
					throw new IllegalStateException("no result was asked for " + request);
				}
				shadowOf(o.caller).receiveResult(o.intent, resultCode, data);
				settle();
				return;
			}
		}
		throw new IllegalStateException("not an outside intent: " + request);
	}

	// ------------------------------------------------------------------ accessors

	/** The top activity, or null when the app has exited. */
	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	/** The top activity as this class; fails if another activity is on top. */
	public <T> T current(Class<T> cls) {
		Activity a = current();
		if (!cls.isInstance(a)) {
			throw new IllegalStateException("expected " + cls.getSimpleName() + " on top\n" + describe());
		}
		return cls.cast(a);
	}

	/** The back stack, bottom first. */
	public List<Activity> stack() {
		List<Activity> list = new ArrayList<Activity>();
		for (Entry e : stack) {
			list.add(e.activity);
		}
		return list;
	}

	/** Text of the latest toast, or null. */
	public String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Texts of the toasts shown since the last step began. */
	public List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		List<Toast> shown = shadowOf(app).getShownToasts();
		for (int i = toastMark; i < shown.size(); i++) {
			texts.add(toastText(shown.get(i)));
		}
		return texts;
	}

	/** The top shown dialog of the current activity, or null. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && activityOf(d.getContext()) == current()) {
				return d;
			}
		}
		return null;
	}

	/** Intents that no activity of the app handles, oldest first. */
	public List<Intent> outsideIntents() {
		List<Intent> list = new ArrayList<Intent>();
		for (Outside o : outside) {
			list.add(o.intent);
		}
		return list;
	}

	/** The shown view with this id name, text or content description (top window first), or null. */
	public View view(String idNameOrText) {
		for (View root : windows(true)) {
			View v = findById(root, idNameOrText);
			if (v == null) {
				v = findByText(root, idNameOrText);
			}
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ describing

	/**
	 * What the screen shows: the activity, its title and the back stack; the visible texts of the
	 * activity and of every shown dialog/popup window (buttons, edits, list rows); the options menu
	 * or action mode; toasts and outside intents since the last step began.
	 */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		Activity a = current();
		if (a == null) {
			sb.append("(no activity: the app has exited)\n");
		} else {
			sb.append("activity ").append(a.getClass().getSimpleName());
			CharSequence title = a.getActionBar() != null && a.getActionBar().isShowing()
					? a.getActionBar().getTitle() : a.getTitle();
			if (title != null) {
				sb.append("  title \"").append(title).append('"');
			}
			sb.append("\n  stack:");
			for (Entry e : stack) {
				sb.append(' ').append(e.activity.getClass().getSimpleName());
			}
			sb.append('\n');
			List<View> roots = windows(false);
			for (View root : roots) {
				if (root != a.getWindow().getDecorView()) {
					sb.append(windowLabel(root)).append('\n');
				}
				walk(root, sb, "  ");
			}
			ActionMode mode = actionMode(a);
			if (mode != null) {
				sb.append("action mode \"").append(mode.getTitle()).append("\": ");
				appendMenu(mode.getMenu(), sb);
				sb.append('\n');
			} else {
				Menu menu = optionsMenu(a);
				if (menu != null && menu.hasVisibleItems()) {
					sb.append("menu: ");
					appendMenu(menu, sb);
					sb.append('\n');
				}
			}
		}
		for (String t : toasts()) {
			sb.append("toast: ").append(t).append('\n');
		}
		for (int i = outsideMark; i < outside.size(); i++) {
			Intent in = outside.get(i).intent;
			sb.append("outside intent: ").append(in.getAction());
			if (in.getData() != null) {
				sb.append(' ').append(in.getData());
			}
			if (in.getType() != null) {
				sb.append(" (").append(in.getType()).append(')');
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/**
	 * Saves the screen as PNG: the activity's window with the shown dialog/popup windows drawn
	 * over it (needs @GraphicsMode(NATIVE)).
	 */
	public void screenshot(File png) throws IOException {
		Activity a = current();
		if (a == null) {
			throw new IllegalStateException("no activity to take a picture of");
		}
		View decor = a.getWindow().getDecorView();
		int w = decor.getWidth();
		int h = decor.getHeight();
		if (w <= 0 || h <= 0) {
			throw new IllegalStateException("the window is not laid out");
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		for (View root : windows(false)) {
			if (root.getWidth() <= 0 || root.getHeight() <= 0) {
				continue;
			}
			Rect at = new Rect(0, 0, root.getWidth(), root.getHeight());
			if (root != decor && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
				WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
				if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
					canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
				}
				int gravity = lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity;
				Gravity.apply(gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, w, h), lp.x, lp.y, at);
			}
			canvas.save();
			canvas.translate(at.left, at.top);
			root.draw(canvas);
			canvas.restore();
		}
		File dir = png.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		OutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	// ------------------------------------------------------------------ the back stack

	/** Marks the start of a step: toasts and outside intents are reported from here on. */
	private void markStep() {
		toastMark = shadowOf(app).getShownToasts().size();
		outsideMark = outside.size();
	}

	/** Handles started and finished activities once; true if anything changed. */
	private boolean follow() {
		boolean changed = false;
		List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
		// one record for the whole app, taken newest first
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
			started.add(0, next);
		}
		shadowOf(app).clearNextStartedActivities();
		for (ShadowActivity.IntentForResult r : started) {
			Context who = starters.remove(r.intent);
			Activity caller = activityOf(who);
			if (caller == null || indexOf(caller) < 0) {
				caller = current();
			}
			startIntent(caller, r.intent, r.requestCode);
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (i < stack.size() && stack.get(i).activity.isFinishing()) {
				remove(stack.get(i), true);
				changed = true;
			}
		}
		updateStates();
		return changed;
	}

	private void startIntent(Activity caller, Intent intent, int requestCode) {
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		if (info == null || info.activityInfo == null
				|| !app.getPackageName().equals(info.activityInfo.packageName)) {
			Outside o = new Outside();
			o.intent = intent;
			o.caller = caller;
			o.requestCode = requestCode;
			outside.add(o);
			return;
		}
		String className = info.activityInfo.name;
		Intent target = new Intent(intent);
		target.setComponent(new ComponentName(app.getPackageName(), className));
		int flags = intent.getFlags();
		// Only the intent's flags decide reuse; the manifest's launchMode is never read. An
		// activity declared singleTop, singleTask or singleInstance gets a new instance on top,
		// where Android would reuse the existing one through onNewIntent or place it in its own
		// task.
		boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			int at = -1;
			for (int i = stack.size() - 1; i >= 0 && at < 0; i--) {
				if (stack.get(i).activity.getClass().getName().equals(className)) {
					at = i;
				}
			}
			if (at >= 0) {
				while (stack.size() > at + 1) {
					Entry top = stack.get(stack.size() - 1);
					top.activity.finish();
					remove(top, false);
				}
				if (singleTop) {
					newIntent(stack.get(at), target);
					return;
				}
				Entry old = stack.get(at);
				old.activity.finish();
				remove(old, false);
			}
		} else if (singleTop && !stack.isEmpty()
				&& current().getClass().getName().equals(className)) {
			newIntent(stack.get(stack.size() - 1), target);
			return;
		}
		create(className, target, intent, caller, requestCode);
	}

	@SuppressWarnings("unchecked")
	private void create(String className, Intent target, Intent request, Activity caller, int requestCode) {
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(className, true, getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("the manifest names a missing activity " + className, e);
		}
		if (!stack.isEmpty()) {
			Entry top = stack.get(stack.size() - 1);
			if (top.state == State.RESUMED) {
				top.controller.pause();
				top.state = State.PAUSED;
			}
		}
		Entry e = new Entry();
		e.controller = Robolectric.buildActivity(cls, target);
		e.activity = e.controller.get();
		e.requestIntent = request;
		if (requestCode >= 0 && caller != null) {
			e.caller = caller;
			e.requestCode = requestCode;
			shadowOf(e.activity).setCallingActivity(caller.getComponentName());
		}
		stack.add(e);
		e.controller.create();
		if (e.activity.isFinishing()) {
			return; // finished in onCreate: destroyed without being started
		}
		e.controller.start().postCreate(null).resume().visible();
		e.state = State.RESUMED;
	}

	/** onNewIntent as Android delivers it: paused (restarted if stopped), then resumed. */
	private void newIntent(Entry e, Intent intent) {
		if (e.state == State.RESUMED) {
			e.controller.pause();
		} else if (e.state == State.STOPPED) {
			e.controller.restart();
		}
		e.state = State.PAUSED;
		e.controller.newIntent(intent);
		updateStates();
	}

	/**
	 * Takes a finishing activity off the stack: paused, the next one resumed (with its result; not
	 * when update is false, while FLAG_ACTIVITY_CLEAR_TOP clears several), stopped, destroyed.
	 */
	private void remove(Entry e, boolean update) {
		if (e.state == State.RESUMED) {
			e.controller.pause();
			e.state = State.PAUSED;
		}
		stack.remove(e);
		if (e.caller != null && indexOf(e.caller) >= 0 && !e.caller.isFinishing()) {
			Entry caller = stack.get(indexOf(e.caller));
			if (update && caller.state == State.STOPPED) {
				caller.controller.restart();
				caller.state = State.PAUSED;
			}
			ShadowActivity callee = shadowOf(e.activity);
			shadowOf(e.caller).receiveResult(e.requestIntent, callee.getResultCode(), callee.getResultIntent());
		}
		if (update) {
			updateStates();
		}
		if (e.state != State.CREATED && e.state != State.STOPPED) {
			e.controller.stop();
		}
		e.controller.destroy();
	}

	/** Top resumed; below it paused while everything above is translucent, else stopped. */
	private void updateStates() {
		int n = stack.size();
		State[] want = new State[n];
		boolean seen = true;
		for (int i = n - 1; i >= 0; i--) {
			want[i] = i == n - 1 ? State.RESUMED : seen ? State.PAUSED : State.STOPPED;
			seen = seen && translucent(stack.get(i).activity);
		}
		for (int i = 0; i < n; i++) {
			Entry e = stack.get(i);
			if (e.state == State.RESUMED && want[i] != State.RESUMED) {
				e.controller.pause();
				e.state = State.PAUSED;
			}
		}
		for (int i = n - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.state == State.STOPPED && want[i] != State.STOPPED) {
				e.controller.restart();
				e.state = State.PAUSED;
			}
			if (e.state == State.PAUSED && want[i] == State.RESUMED) {
				e.controller.resume();
				e.state = State.RESUMED;
			}
		}
		for (int i = 0; i < n; i++) {
			Entry e = stack.get(i);
			if (e.state == State.PAUSED && want[i] == State.STOPPED) {
				e.controller.stop();
				e.state = State.STOPPED;
			}
		}
	}

	private int indexOf(Activity a) {
		for (int i = 0; i < stack.size(); i++) {
			if (stack.get(i).activity == a) {
				return i;
			}
		}
		return -1;
	}

	private static boolean translucent(Activity a) {
		TypedArray t = a.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent });
		try {
			return t.getBoolean(0, false);
		} finally {
			t.recycle();
		}
	}

	private static Activity activityOf(Context c) {
		while (c != null) {
			if (c instanceof Activity) {
				return (Activity) c;
			}
			c = c instanceof ContextWrapper ? ((ContextWrapper) c).getBaseContext() : null;
		}
		return null;
	}

	// ------------------------------------------------------------------ windows and views

	/** The shown windows of the current activity: its own and its dialogs/popups, bottom first (or top first). */
	private List<View> windows(boolean topFirst) {
		List<View> roots = new ArrayList<View>();
		Activity a = current();
		if (a == null) {
			return roots;
		}
		View decor = a.getWindow().getDecorView();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()
					&& (root == decor || activityOf(root.getContext()) == a)) {
				roots.add(root);
			}
		}
		// the activity's own window lies under its dialogs and popups, also those shown before it
		roots.remove(decor);
		roots.add(0, decor);
		if (topFirst) {
			Collections.reverse(roots);
		}
		return roots;
	}

	private String windowLabel(View root) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.getWindow() != null && d.getWindow().peekDecorView() == root) {
				return "dialog " + d.getClass().getSimpleName() + ":";
			}
		}
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		if (p != null && p.getContentView() != null && p.getContentView().getRootView() == root) {
			return "popup " + p.getClass().getSimpleName() + ":";
		}
		return "window:";
	}

	private int idOf(String name) {
		if (name == null || name.isEmpty() || name.indexOf(' ') >= 0) {
			return 0;
		}
		Resources res = app.getResources();
		int id = res.getIdentifier(name, "id", app.getPackageName());
		return id != 0 ? id : res.getIdentifier(name, "id", "android");
	}

	private String nameOf(View v) {
		int id = v.getId();
		if (id == View.NO_ID || (id >>> 24) == 0) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(id);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	/** Visible on screen: VISIBLE up to the root and, once laid out, not clipped away. */
	private static boolean shown(View v) {
		if (!v.isShown()) {
			return false;
		}
		return v.getRootView().getWidth() == 0 || v.getGlobalVisibleRect(new Rect());
	}

	private View findById(View root, String name) {
		int id = idOf(name);
		if (id == 0) {
			return null;
		}
		List<View> all = new ArrayList<View>();
		collect(root, all);
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).getId() == id && shown(all.get(i))) {
				return all.get(i);
			}
		}
		return null;
	}

	/** Topmost (last drawn) shown view whose text or content description is this. */
	private View findByText(View root, String text) {
		List<View> all = new ArrayList<View>();
		collect(root, all);
		for (int i = all.size() - 1; i >= 0; i--) {
			View v = all.get(i);
			boolean match = (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim()))
					|| (v.getContentDescription() != null && text.equals(v.getContentDescription().toString()));
			if (match && shown(v) && !inActionBar(v)) {
				return v;
			}
		}
		return null;
	}

	private View findEdit(View root, String key) {
		List<View> all = new ArrayList<View>();
		collect(root, all);
		int id = idOf(key);
		for (View v : all) {
			if (v instanceof EditText && shown(v) && ("*".equals(key) || (id != 0 && v.getId() == id)
					|| (((EditText) v).getHint() != null && key.equals(((EditText) v).getHint().toString())))) {
				return v;
			}
		}
		return null;
	}

	private static void collect(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	private boolean inActionBar(View v) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			String name = nameOf(p);
			if ("action_bar_container".equals(name) || "split_action_bar".equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clicks what a tap on the middle of the view would hit: the last drawn clickable view (or
	 * list row) of its window under that point; a row is clicked through its list.
	 */
	private void clickView(View v) {
		View hit = v;
		Rect r = new Rect();
		if (v.getGlobalVisibleRect(r)) {
			List<View> all = new ArrayList<View>();
			collect(v.getRootView(), all);
			Rect o = new Rect();
			for (int i = all.size() - 1; i >= 0; i--) {
				View c = all.get(i);
				if ((c.isClickable() || c.hasOnClickListeners() || c.getParent() instanceof AdapterView)
						&& c.isEnabled() && shown(c) && c.getGlobalVisibleRect(o) && o.contains(r.centerX(), r.centerY())) {
					hit = c;
					break;
				}
			}
		}
		if (hit.getParent() instanceof AdapterView && !(hit.getParent() instanceof AbsListView)) {
			hit = (View) hit.getParent(); // the shown item of a spinner: the tap opens the spinner
		}
		if (hit.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) hit.getParent();
			int position = list.getPositionForView(hit);
			list.performItemClick(hit, position, list.getItemIdAtPosition(position));
		} else {
			hit.performClick();
		}
	}

	// ------------------------------------------------------------------ lists

	/** The topmost (last drawn) shown list (ListView, GridView) of the top window that has one. */
	private AdapterView<?> list() {
		for (View root : windows(true)) {
			List<View> all = new ArrayList<View>();
			collect(root, all);
			for (int i = all.size() - 1; i >= 0; i--) {
				if (all.get(i) instanceof AbsListView && shown(all.get(i))) {
					return (AdapterView<?>) all.get(i);
				}
			}
		}
		throw new IllegalStateException("no list shown\n" + describe());
	}

	private static int headers(AdapterView<?> list) {
		return list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
	}

	private static int footers(AdapterView<?> list) {
		return list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
	}

	/** Scrolls the row at this list position on screen (if needed) and returns its view (may be null). */
	private View showRow(AdapterView<?> list, int position) {
		if (position < headers(list) || position >= list.getCount() - footers(list)) {
			throw new IllegalStateException("no row " + (position - headers(list)) + " in a list of "
					+ (list.getCount() - headers(list) - footers(list)) + "\n" + describe());
		}
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			settle();
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Adapter index of the first row showing this text (rows off screen are scrolled to). */
	private int rowIndex(String text) {
		AdapterView<?> list = list();
		int first = headers(list);
		int end = list.getCount() - footers(list);
		for (int position = first; position < end; position++) {
			View row = showRow(list, position);
			if (row != null) {
				for (String t : texts(row)) {
					if (t.equals(text)) {
						return position - first;
					}
				}
			}
		}
		throw new IllegalStateException("no row shows '" + text + "'\n" + describe());
	}

	private List<String> texts(View v) {
		List<View> all = new ArrayList<View>();
		collect(v, all);
		List<String> texts = new ArrayList<String>();
		for (View x : all) {
			if (x instanceof TextView && x.isShown()) {
				String t = String.valueOf(((TextView) x).getText()).trim();
				if (!t.isEmpty()) {
					texts.add(t);
				}
			}
		}
		return texts;
	}

	// ------------------------------------------------------------------ describing views

	private void walk(View v, StringBuilder sb, String indent) {
		if (v.getVisibility() != View.VISIBLE || !shown(v) || inActionBar(v)) {
			return;
		}
		String name = nameOf(v);
		String id = name == null ? "" : " #" + name;
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			int first = headers(list);
			int count = list.getCount() - first - footers(list);
			sb.append(indent).append("list").append(id).append(": ").append(count).append(count == 1 ? " row" : " rows");
			StringBuilder rows = new StringBuilder();
			int from = -1;
			int to = -1;
			for (int i = 0; i < list.getChildCount(); i++) {
				int index = list.getFirstVisiblePosition() + i - first;
				View row = list.getChildAt(i);
				if (index < 0 || index >= count || !shown(row)) {
					continue;
				}
				from = from < 0 ? index : from;
				to = index;
				rows.append(indent).append("  ").append(index).append(": ").append(join(texts(row))).append('\n');
			}
			if (from >= 0 && (from > 0 || to < count - 1)) {
				sb.append(" (").append(from).append("..").append(to).append(" on screen)");
			}
			sb.append('\n').append(rows);
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			String text = String.valueOf(tv.getText()).trim();
			if (v instanceof EditText) {
				sb.append(indent).append("edit").append(id).append(": \"").append(text).append('"');
				if (text.isEmpty() && tv.getHint() != null) {
					sb.append(" (hint \"").append(tv.getHint()).append("\")");
				}
				sb.append('\n');
			} else if (v instanceof CompoundButton) {
				sb.append(indent).append(((CompoundButton) v).isChecked() ? "[x]" : "[ ]").append(id)
						.append(' ').append(text).append('\n');
			} else if (!text.isEmpty()) {
				sb.append(indent).append(v.isClickable() ? "button" : "text").append(id).append(": ")
						.append(text).append(v.isEnabled() ? "" : " (disabled)").append('\n');
			}
		} else if (!(v instanceof ViewGroup) && v.isClickable() && name != null) {
			sb.append(indent).append("clickable").append(id).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				walk(g.getChildAt(i), sb, indent);
			}
		}
	}

	private static String join(List<String> texts) {
		StringBuilder sb = new StringBuilder();
		for (String t : texts) {
			sb.append(sb.length() == 0 ? "" : " | ").append(t.replace('\n', ' '));
		}
		return sb.toString();
	}

	private static String toastText(Toast toast) {
		String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
		return text != null ? text : String.valueOf(ReflectionHelpers.getField(toast, "mText"));
	}

	// ------------------------------------------------------------------ menus

	private void appendMenu(Menu menu, StringBuilder sb) {
		boolean firstItem = true;
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (!item.isVisible()) {
				continue;
			}
			sb.append(firstItem ? "" : " | ").append(item.getTitle());
			firstItem = false;
			if (!item.isEnabled()) {
				sb.append(" (disabled)");
			}
			if (item.hasSubMenu()) {
				sb.append(" [");
				appendMenu(item.getSubMenu(), sb);
				sb.append(']');
			}
		}
	}

	private MenuItem findMenuItem(String title) {
		Activity a = current();
		if (a == null) {
			return null;
		}
		if ("home".equals(title) || "up".equals(title)) {
			return new ActionMenuItem(a, 0, android.R.id.home, 0, 0, title);
		}
		ActionMode mode = actionMode(a);
		return find(mode != null ? mode.getMenu() : optionsMenu(a), title);
	}

	private static MenuItem find(Menu menu, String title) {
		if (menu == null) {
			return null;
		}
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (!item.isVisible()) {
				continue;
			}
			if (title.equals(String.valueOf(item.getTitle()))) {
				return item;
			}
			if (item.hasSubMenu()) {
				MenuItem sub = find(item.getSubMenu(), title);
				if (sub != null) {
					return sub;
				}
			}
		}
		return null;
	}

	/** Selects a menu item as a tap on it would: through its menu (action mode, window), else the activity. */
	private void pick(MenuItem item) {
		if (!item.isEnabled()) {
			throw new IllegalStateException("menu item '" + item.getTitle() + "' is disabled");
		}
		// invoke() reaches the activity through the menu's callback whatever it answers
		if (item instanceof MenuItemImpl) {
			((MenuItemImpl) item).invoke();
		} else {
			current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		}
		// as a tap in the action bar does, an item with an action view (a search box) expands it
		if (item.getActionView() != null) {
			item.expandActionView();
		}
	}

	/**
	 * The options menu as the window (its action bar) last prepared it; if the window has none yet,
	 * one is created and prepared through the activity, as the window would.
	 */
	private Menu optionsMenu(Activity a) {
		Object[] panels = ReflectionHelpers.getField(a.getWindow(), "mPanels");
		Object panel = panels != null && panels.length > Window.FEATURE_OPTIONS_PANEL
				? panels[Window.FEATURE_OPTIONS_PANEL] : null;
		Menu menu = panel == null ? null : ReflectionHelpers.getField(panel, "menu");
		if (menu != null) {
			return menu;
		}
		MenuBuilder built = new MenuBuilder(a);
		built.setCallback(new MenuBuilder.Callback() {
			@Override
			public boolean onMenuItemSelected(MenuBuilder m, MenuItem item) {
				return a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
			}

			@Override
			public void onMenuModeChange(MenuBuilder m) {
			}
		});
		menu = built;
		if (!a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
				|| !a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
			return null;
		}
		return menu;
	}

	/** The action mode shown in the activity's window, or null. */
	private static ActionMode actionMode(Activity a) {
		View decor = a.getWindow().peekDecorView();
		for (Class<?> c = decor == null ? null : decor.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField("mPrimaryActionMode");
				f.setAccessible(true);
				return (ActionMode) f.get(decor);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}
}
