// Stand-in for xUtils 2.x (com.lidroid.xutils): query of DbUtils.findAll (equality conditions, order).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {
	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** Only "=" is supported; the value is converted like a field value (true -> 1). */
	public Selector where(String column, String op, Object value) {
		if (!"=".equals(op)) {
			throw new IllegalArgumentException("unsupported operator " + op);
		}
		where.append(where.length() == 0 ? "" : " AND ").append('"').append(column).append("\" = ?");
		args.add(value);
		return this;
	}

	public Selector and(String column, String op, Object value) {
		return where(column, op, value);
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = "\"" + column + "\"" + (desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The values for the "?" of toSql, unconverted. */
	public List<Object> getArgs() {
		return args;
	}

	public String toSql(String table) {
		return "SELECT * FROM \"" + table + "\"" + (where.length() > 0 ? " WHERE " + where : "")
				+ (orderBy != null ? " ORDER BY " + orderBy : "");
	}
}
