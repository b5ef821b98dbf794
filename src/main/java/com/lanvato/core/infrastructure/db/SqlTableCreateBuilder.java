/*
 * Builds a create-table statement step by step: chained addColumn and addUnique calls append
 * comma-separated fragments, toSql wraps them, and execForDb runs the result.
 */
package com.lanvato.core.infrastructure.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * Sql 创建表的组建工具类
 * 
 */
public class SqlTableCreateBuilder {

	private String tableName;
	private StringBuffer columnsText = new StringBuffer();
	private StringBuffer uniqueText = new StringBuffer();

	public SqlTableCreateBuilder(String tableName) {
		this.tableName = tableName;
	}

	public SqlTableCreateBuilder addColumn(String columnName, SqlDataType type) {
		return addColumn(columnName, type, null);
	}

	public SqlTableCreateBuilder addColumn(String columnName, SqlDataType type,
			String defaultValue) {
		// A comma goes before every column but the first, and the type is written through its
		// toString.
		if (columnsText.length() > 0) {
			columnsText.append(",");
		}
		columnsText.append(columnName);
		columnsText.append(" ");
		columnsText.append(type.toString());
		if (defaultValue != null) {
			columnsText.append(" default ");
			// Only TEXT defaults are quoted, so other defaults must be given as ready SQL
			// literals; a null default leaves out the default clause.
			if (type == SqlDataType.TEXT) {
				columnsText.append("'"); // 字符串类型的默认值添加 ''
				columnsText.append(defaultValue);
				columnsText.append("'");
			} else {
				columnsText.append(defaultValue);
			}
		}
		return this;
	}

	public SqlTableCreateBuilder addUnique(String columnName) {
		if (uniqueText.length() > 0) {
			uniqueText.append(",");
		}
		uniqueText.append(columnName);
		return this;
	}

	public String toSql() {
		// With no unique columns the unique clause is left out; "if not exists" leaves an existing
		// table unchanged. Example: addUnique("a").addUnique("b") adds ", unique(a,b)".
		if (TextUtils.isEmpty(uniqueText)) {
			return String.format("create table if not exists %s (%s)",
					tableName, columnsText);
		}

		return String.format("create table if not exists %s (%s, unique(%s))",
				tableName, columnsText, uniqueText);
	}

	public void execForDb(SQLiteDatabase db) {
		String sql = toSql();
		db.execSQL(sql);
	}

}
