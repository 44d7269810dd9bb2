/*
 * Sorts a list in place with Collections.sort. Each comparison looks up a public no-argument
 * method by name on both elements, invokes it, and compares the two results. A descending flag
 * negates every comparison result.
 */
package com.torriza.base.utils;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list in place by the value of a no-argument method of its elements, called by
 * reflection. Works on fixed-size lists (Arrays.asList), since it only sets elements.
 */
public class SortList<T> {

	/**
	 * @param methodName e.g. "isFile" or "getName"
	 * @param order "desc" for descending, anything else ascending. Booleans sort false before true,
	 *            so "isFile" descending puts files before folders.
	 */
	public void sort(List<T> list, final String methodName, final String order) {
		if (list == null) {
			return;
		}
		final boolean desc = "desc".equalsIgnoreCase(order);
		Collections.sort(list, new Comparator<T>() {
			@Override
			public int compare(T a, T b) {
				int result = compareValues(invoke(a, methodName), invoke(b, methodName));
				return desc ? -result : result;
			}
		});
	}

	private static Object invoke(Object target, String methodName) {
		try {
			// getMethod finds only public methods, inherited ones included. The lookup is repeated
			// for every compared pair, so a sort runs it many times.
			Method method = target.getClass().getMethod(methodName);
			return method.invoke(target);
		} catch (Exception e) {
			// A missing or failing method aborts the whole sort with this unchecked exception.
			throw new IllegalArgumentException("cannot call " + methodName + " on "
					+ target.getClass().getName(), e);
		}
	}

	/**
	 * Comparable values of one class compare naturally, others by their text; null comes first.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValues(Object a, Object b) {
		if (a == null || b == null) {
			// Example: (null, "a") gives -1 and ("a", null) gives 1, so nulls come first when
			// ascending and last when descending.
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Comparable && a.getClass() == b.getClass()) {
			return ((Comparable) a).compareTo(b);
		}
		// Mixed classes fall back to text order, so Integer 10 and Long 9 compare as "10" before
		// "9".
		return a.toString().compareTo(b.toString());
	}
}
