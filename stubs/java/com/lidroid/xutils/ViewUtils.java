// Stand-in for xUtils 2.x (com.lidroid.xutils): view injection by reflection. Walks the handler's
// class and its superclasses (stopping at android.* / java.*); private members are made accessible;
// an id that is not found leaves the field null and binds nothing.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ViewUtils {

	private ViewUtils() {
	}

	/** Calls activity.setContentView(@ContentView) when present, then injects from the activity. */
	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); isOwn(c); c = c.getSuperclass()) {
			ContentView cv = c.getAnnotation(ContentView.class);
			if (cv != null) {
				activity.setContentView(cv.value());
				break;
			}
		}
		inject(activity, activity);
	}

	public static void inject(Object handler, View root) {
		inject(handler, (Object) root);
	}

	private static boolean isOwn(Class<?> c) {
		return c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java.");
	}

	private static View find(Object root, int id) {
		return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
	}

	private static void inject(final Object handler, Object root) {
		for (Class<?> c = handler.getClass(); isOwn(c); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				View v = find(root, vi.value());
				if (v != null) {
					try {
						f.setAccessible(true);
						f.set(handler, v);
					} catch (Exception e) {
						LogUtils.e("ViewInject " + f.getName(), e);
					}
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				OnClick click = m.getAnnotation(OnClick.class);
				OnItemClick itemClick = m.getAnnotation(OnItemClick.class);
				if (click == null && itemClick == null) {
					continue;
				}
				m.setAccessible(true);
				for (int id : click != null ? click.value() : itemClick.value()) {
					View v = find(root, id);
					if (v == null) {
						continue;
					}
					if (click != null) {
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								invoke(m, handler, view);
							}
						});
					} else if (v instanceof AdapterView) {
						((AdapterView<?>) v).setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
								invoke(m, handler, parent, view, position, rowId);
							}
						});
					}
				}
			}
		}
	}

	/** Exceptions thrown by the handler method reach the caller unwrapped. */
	private static void invoke(Method m, Object handler, Object... args) {
		try {
			m.invoke(handler, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
