package com.lanvato.core.infrastructure.db;

/**
 * Column types of SqlTableCreateBuilder; toString() is the SQL type name.
 */
public enum SqlDataType {
	TEXT,
	INTEGER,
	LONG,
	DOUBLE
}
