package com.renritor.platform.net.base;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON object of a response. Getters take a path whose levels are separated by "|", e.g.
 * "data|userId"; "." is part of a key. A missing value reads as 0, false, "" or an empty list.
 */
public class ResultItem {
	private final JSONObject json;

	public ResultItem(JSONObject json) {
		this.json = json;
	}

	public int getInt(String path) {
		return getParent(path).optInt(lastKey(path));
	}

	public long getLong(String path) {
		return getParent(path).optLong(lastKey(path));
	}

	public double getDouble(String path) {
		return getParent(path).optDouble(lastKey(path), 0);
	}

	public boolean getBoolean(String path) {
		return getParent(path).optBoolean(lastKey(path));
	}

	/**
	 * @return the value as text (numbers and objects included), "" when missing or null
	 */
	public String getString(String path) {
		JSONObject parent = getParent(path);
		String key = lastKey(path);
		return parent.isNull(key) ? "" : parent.optString(key);
	}

	/**
	 * @return the objects of the array at path; other entries are skipped
	 */
	public List<ResultItem> getItems(String path) {
		List<ResultItem> items = new ArrayList<ResultItem>();
		JSONArray array = getParent(path).optJSONArray(lastKey(path));
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				items.add(new ResultItem(item));
			}
		}
		return items;
	}

	@Override
	public String toString() {
		return json.toString();
	}

	/** The object holding the last key of path; an empty object when a level is missing. */
	private JSONObject getParent(String path) {
		String[] keys = path.split("\\|");
		JSONObject node = json;
		for (int i = 0; i < keys.length - 1 && node != null; i++) {
			node = node.optJSONObject(keys[i]);
		}
		return node != null ? node : new JSONObject();
	}

	private static String lastKey(String path) {
		return path.substring(path.lastIndexOf('|') + 1);
	}
}
