/*
 * Describes one table column by name, type and optional default text, and renders it as an SQL
 * column definition.
 */
package com.lanvato.core.infrastructure.db;

/**
 * 数据库的独立列
 * 
 */
public class DbColumn {

	public enum Type {
		INTEGER, LONG, TEXT, DOUBLE
	}

	private String name;
	private Type type;
	private String defaultValue;

	public DbColumn(String name, Type type) {
		this(name, type, null);
	}

	public DbColumn(String name, Type type, String defaultValue) {
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Joins the name, the type word and, when set, the default text with single spaces; for
	 * example a column "age" of INTEGER with no default yields "age integer".
	 */
	public String toSqlString() {
		String typeText = getTypeString(type);
		if (defaultValue == null) {
			return String.format("%s %s", name, typeText);
		} else {
			return String.format("%s %s %s", name, typeText, defaultValue);
		}
	}

	/**
	 * Maps each Type constant to its lowercase SQL word; a null type makes the switch throw
	 * NullPointerException.
	 */
	private static String getTypeString(Type type) {
		String typeString = "unknow";
		switch (type) {
		case INTEGER:
			typeString = "integer";
			break;
		case LONG:
			typeString = "long";
			break;
		case TEXT:
			typeString = "text";
			break;
		case DOUBLE:
			typeString = "double";
			break;
		default:
			throw new IllegalStateException("unbelievable");
		}
		return typeString;
	}

}
