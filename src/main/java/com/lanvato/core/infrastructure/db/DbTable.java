/*
 * Holds a table name and an ordered, mutable list of DbColumn definitions; getColumns returns that
 * same list.
 */
package com.lanvato.core.infrastructure.db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库表
 * 
 */
public class DbTable {

	private String name;
	private List<DbColumn> columns = new ArrayList<DbColumn>();

	public DbTable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<DbColumn> getColumns() {
		return columns;
	}

	public void addColumn(DbColumn column) {
		// DbColumn does not override equals, so this rejects only the same object; two columns
		// with the same name are both kept.
		if (!columns.contains(column)) {
			columns.add(column);
		}
	}

	public void removeColumn(DbColumn column) {
		columns.remove(column);
	}

	/**
	 * A null or empty name is ignored, and only the first column with a matching name is removed.
	 */
	public void removeColumn(String columnName) {
		if (TextUtils.isEmpty(columnName)) {
			return;
		}

		final int size = columns.size();
		for (int i = 0; i < size; i++) {
			if (columnName.equals(columns.get(i).getName())) {
				columns.remove(i);
				break;
			}
		}
	}

}
