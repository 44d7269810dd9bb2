// Stand-in for xUtils 2.x (com.lidroid.xutils): entity storage on android.database.sqlite.
// Table = @Table(name) or the class name with '.' -> '_'; columns = the field names, superclass
// fields included (a subclass field hides one of the same name); static, @Transient and
// unsupported-type fields are skipped; id = the @Id field, else a field named "id" or "_id"
// (auto-increment when int/long). Tables are created on the first
// write and get new columns added when a field became storable (a converter registered later).
// Reads and deletes on a missing table do nothing (findAll/findById return null).
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase db;
	/** Columns known to exist, per table; cleared by execNonQuery. */
	private final Map<String, Set<String>> columnCache = new HashMap<String, Set<String>>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** The listener runs only when an existing database has another version. */
	public static DbUtils create(Context context, String dbName, int version, DbUpgradeListener listener) {
		// Each call opens the database and returns a new object, while xUtils keeps one DbUtils
		// per database name and hands that one back again.
		SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		DbUtils utils = new DbUtils(db);
		int old = db.getVersion();
		if (old != version) {
			// With no listener, an older database is kept as it is, while xUtils drops all of its
			// tables.
			if (old != 0 && listener != null) {
				listener.onUpgrade(utils, old, version);
			}
			db.setVersion(version);
		}
		return utils;
	}

	public synchronized void execNonQuery(String sql) throws DbException {
		columnCache.clear();
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	// ---- mapping

	private static final class TableInfo {
		String name;
		final List<Field> columns = new ArrayList<Field>();
		Field id;
		boolean autoId;
	}

	private static TableInfo tableOf(Class<?> type) {
		TableInfo t = new TableInfo();
		Table table = type.getAnnotation(Table.class);
		t.name = table != null ? table.name() : type.getName().replace('.', '_');
		Field named = null;
		Set<String> names = new HashSet<String>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Transient.class)
						|| f.isSynthetic() || sqlType(f.getType()) == null || !names.add(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				t.columns.add(f);
				if (f.isAnnotationPresent(Id.class) && t.id == null) {
					t.id = f;
				} else if (named == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
					named = f;
				}
			}
		}
		if (t.id == null) {
			t.id = named;
		}
		if (t.id != null) {
			Class<?> idType = t.id.getType();
			t.autoId = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
		}
		return t;
	}

	private static TableInfo tableWithId(Class<?> type) throws DbException {
		TableInfo t = tableOf(type);
		if (t.id == null) {
			throw new DbException("no id field in " + type.getName());
		}
		return t;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
				|| t == Boolean.class || t == Date.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		ColumnConverter<?> conv = ColumnConverterFactory.getColumnConverter(t);
		return conv == null ? null : conv.getColumnDbType().name();
	}

	/** Field value -> column value: boolean 1/0, Date epoch ms, converters for other types. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Object toColumn(Object v, Class<?> type) {
		if (v == null || v instanceof String || v instanceof Number) {
			return v;
		}
		if (v instanceof Boolean) {
			return (Boolean) v ? 1 : 0;
		}
		if (v instanceof Date) {
			return ((Date) v).getTime();
		}
		ColumnConverter conv = ColumnConverterFactory.getColumnConverter(type);
		return conv != null ? conv.fieldValue2ColumnValue(v) : v.toString();
	}

	private static Object fromCursor(Cursor c, int i, Class<?> t) {
		if (t == String.class) {
			return c.getString(i);
		}
		if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		}
		if (t == long.class || t == Long.class) {
			return c.getLong(i);
		}
		if (t == short.class || t == Short.class) {
			return c.getShort(i);
		}
		if (t == byte.class || t == Byte.class) {
			return (byte) c.getInt(i);
		}
		if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) == 1;
		}
		if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		}
		if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		if (t == Date.class) {
			return new Date(c.getLong(i));
		}
		return ColumnConverterFactory.getColumnConverter(t).getFieldValue(c, i);
	}

	private static Object get(Field f, Object entity) throws DbException {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static String arg(Object v, Class<?> type) {
		Object col = toColumn(v, type);
		return col == null ? null : col.toString();
	}

	/** INSERT (verb "INSERT" or "INSERT OR REPLACE") of the entity's columns, identifiers quoted. */
	private long write(TableInfo t, Object entity, boolean withId, String verb) throws DbException {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (Field f : t.columns) {
			if (f == t.id && !withId) {
				continue;
			}
			names.append(values.isEmpty() ? "\"" : ", \"").append(f.getName()).append('"');
			marks.append(values.isEmpty() ? "?" : ", ?");
			values.add(toColumn(get(f, entity), f.getType()));
		}
		SQLiteStatement st = db.compileStatement(verb + " INTO \"" + t.name + "\" (" + names + ") VALUES (" + marks + ")");
		try {
			for (int i = 0; i < values.size(); i++) {
				DatabaseUtils.bindObjectToProgram(st, i + 1, values.get(i));
			}
			return st.executeInsert();
		} finally {
			st.close();
		}
	}

	// ---- tables

	private Set<String> existingColumns(String table) {
		Set<String> cols = columnCache.get(table);
		if (cols == null) {
			cols = new HashSet<String>();
			Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
			try {
				while (c.moveToNext()) {
					cols.add(c.getString(c.getColumnIndex("name")));
				}
			} finally {
				c.close();
			}
			if (!cols.isEmpty()) {
				columnCache.put(table, cols);
			}
		}
		return cols;
	}

	private boolean tableExists(TableInfo t) {
		return !existingColumns(t.name).isEmpty();
	}

	private void ensureTable(TableInfo t) {
		Set<String> have = existingColumns(t.name);
		if (have.isEmpty()) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + t.name + "\" (");
			for (int i = 0; i < t.columns.size(); i++) {
				Field f = t.columns.get(i);
				sql.append(i > 0 ? ", " : "").append('"').append(f.getName()).append("\" ")
						.append(sqlType(f.getType()));
				if (f == t.id) {
					sql.append(t.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
			}
			db.execSQL(sql.append(')').toString());
			columnCache.remove(t.name);
			return;
		}
		// xUtils leaves the columns of an existing table as they are, while this stub adds each
		// missing one with ALTER TABLE.
		for (Field f : t.columns) {
			if (!have.contains(f.getName())) {
				db.execSQL("ALTER TABLE \"" + t.name + "\" ADD COLUMN \"" + f.getName() + "\" "
						+ sqlType(f.getType()));
				have.add(f.getName());
			}
		}
	}

	// ---- writes

	private static boolean isUnsetId(Object id) {
		return id == null || ((Number) id).longValue() == 0;
	}

	private long insert(TableInfo t, Object entity) throws DbException {
		ensureTable(t);
		long rowId = write(t, entity, !t.autoId, "INSERT");
		if (t.autoId) {
			try {
				if (t.id.getType() == int.class || t.id.getType() == Integer.class) {
					t.id.set(entity, (int) rowId);
				} else {
					t.id.set(entity, rowId);
				}
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}
		return rowId;
	}

	private void saveOrUpdateOne(Object entity) throws DbException {
		TableInfo t = tableWithId(entity.getClass());
		Object id = get(t.id, entity);
		if (t.autoId && isUnsetId(id)) {
			insert(t, entity);
			return;
		}
		if (id == null) {
			throw new DbException("id is null in " + entity.getClass().getName());
		}
		ensureTable(t);
		if (write(t, entity, true, "INSERT OR REPLACE") == -1) {
			throw new DbException("cannot save " + entity.getClass().getName());
		}
	}

	/** Inserts or replaces by id; an auto-increment id of 0 inserts and gets the new id. */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		try {
			saveOrUpdateOne(entity);
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Inserts and writes the generated id back into the entity. */
	public synchronized boolean saveBindingId(Object entity) throws DbException {
		try {
			return insert(tableWithId(entity.getClass()), entity) != -1;
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Each element goes to its own class's table; all in one transaction. */
	public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
		db.beginTransaction();
		try {
			for (Object e : entities) {
				saveOrUpdateOne(e);
			}
			db.setTransactionSuccessful();
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			db.endTransaction();
		}
	}

	private void deleteOne(Object entity) throws DbException {
		TableInfo t = tableWithId(entity.getClass());
		Object id = get(t.id, entity);
		if (id != null && tableExists(t)) {
			db.execSQL("DELETE FROM \"" + t.name + "\" WHERE \"" + t.id.getName() + "\" = ?",
					new Object[] { toColumn(id, t.id.getType()) });
		}
	}

	/** Deletes the entity's row by id. */
	public synchronized void delete(Object entity) throws DbException {
		try {
			deleteOne(entity);
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		try {
			TableInfo t = tableOf(entityType);
			if (tableExists(t)) {
				db.execSQL("DELETE FROM \"" + t.name + "\"");
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public synchronized void deleteAll(List<?> entities) throws DbException {
		db.beginTransaction();
		try {
			for (Object e : entities) {
				deleteOne(e);
			}
			db.setTransactionSuccessful();
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			db.endTransaction();
		}
	}

	// ---- reads

	private static <T> T newEntity(Class<T> type) throws Exception {
		Constructor<T> ctor = type.getDeclaredConstructor();
		ctor.setAccessible(true);
		return ctor.newInstance();
	}

	/** Fills the columns present and not NULL; the others keep the constructor's values. */
	private static <T> T read(TableInfo t, Class<T> type, Cursor c) throws Exception {
		T entity = newEntity(type);
		for (Field f : t.columns) {
			int i = c.getColumnIndex(f.getName());
			if (i >= 0 && !c.isNull(i)) {
				f.set(entity, fromCursor(c, i, f.getType()));
			}
		}
		return entity;
	}

	/** null when the table does not exist; an empty list when nothing matches. */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		try {
			Class<T> type = (Class<T>) selector.getEntityType();
			TableInfo t = tableOf(type);
			if (!tableExists(t)) {
				return null;
			}
			List<Object> values = selector.getArgs();
			String[] args = new String[values.size()];
			for (int i = 0; i < args.length; i++) {
				Object v = values.get(i);
				args[i] = v == null ? null : arg(v, v.getClass());
			}
			List<T> result = new ArrayList<T>();
			Cursor c = db.rawQuery(selector.toSql(t.name), args);
			try {
				while (c.moveToNext()) {
					result.add(read(t, type, c));
				}
			} finally {
				c.close();
			}
			return result;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** null when there is no such row or no table. */
	public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		try {
			TableInfo t = tableWithId(entityType);
			if (idValue == null || !tableExists(t)) {
				return null;
			}
			Cursor c = db.rawQuery("SELECT * FROM \"" + t.name + "\" WHERE \"" + t.id.getName() + "\" = ? LIMIT 1",
					new String[] { arg(idValue, t.id.getType()) });
			try {
				return c.moveToNext() ? read(t, entityType, c) : null;
			} finally {
				c.close();
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}
}
