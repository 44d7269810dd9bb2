// Stand-in for xUtils 2.x (com.lidroid.xutils): registry of ColumnConverters, read by DbUtils at each use.
package com.lidroid.xutils.db.converter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ColumnConverterFactory {
	/**
	 * Starts empty here, unlike xUtils 2.x, which registers converters for built-in field types.
	 */
	private static final Map<Class<?>, ColumnConverter<?>> CONVERTERS = new ConcurrentHashMap<Class<?>, ColumnConverter<?>>();

	private ColumnConverterFactory() {
	}

	/** Registering again replaces the earlier converter. */
	public static void registerColumnConverter(Class<?> type, ColumnConverter<?> converter) {
		CONVERTERS.put(type, converter);
	}

	/** null when none is registered. */
	public static ColumnConverter<?> getColumnConverter(Class<?> type) {
		return CONVERTERS.get(type);
	}
}
