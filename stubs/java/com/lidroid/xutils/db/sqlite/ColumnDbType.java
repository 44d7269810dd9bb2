// Stand-in for xUtils 2.x (com.lidroid.xutils): SQLite column type of a converted field.
package com.lidroid.xutils.db.sqlite;

public enum ColumnDbType {
	INTEGER, REAL, TEXT, BLOB
}
