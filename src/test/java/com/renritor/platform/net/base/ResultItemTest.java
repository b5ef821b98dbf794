/*
 * Checks that ResultItem follows "|"-joined key paths into nested JSON, converts between JSON
 * types, and reads missing or null values as empty defaults.
 */
package com.renritor.platform.net.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class ResultItemTest {
	@Test
	public void pathsReachNestedValues() throws Exception {
		// The list mixes two objects with the number 7, so the size check below shows that
		// getItems keeps only object entries.
		ResultItem item = new ResultItem(new JSONObject("{'return_code':1,'message':'no',"
		                                 + "'data':{'userId':'u@d','source':'2','sex':1,'hasNextPage':true,'distance':2.5,'time':12345678901,"
		                                 + "'list':[{'tigase.server.ip':'h:9222'},7,{'tigase.server.ip':'g'}]}}"));
		assertEquals(1, item.getInt("return_code"));
		assertEquals("u@d", item.getString("data|userId"));
		// "source" is the string "2" and "sex" the number 1, so these lines check conversion in
		// both directions.
		assertEquals(2, item.getInt("data|source"));
		assertEquals("1", item.getString("data|sex"));
		assertTrue(item.getBoolean("data|hasNextPage"));
		assertEquals(2.5, item.getDouble("data|distance"), 0);
		// The value is beyond the int range, so it must come back whole through getLong.
		assertEquals(12345678901L, item.getLong("data|time"));
		assertFalse(item.getString("data").isEmpty());

		List<ResultItem> list = item.getItems("data|list");
		assertEquals(2, list.size());
		assertEquals("h:9222", list.get(0).getString("tigase.server.ip"));
	}

	@Test
	public void missingValuesReadAsEmpty() throws Exception {
		// "data" is JSON null: reading it or a path through it gives "", and getItems on it gives
		// an empty list, not null.
		ResultItem item = new ResultItem(new JSONObject("{'access_token':'t','data':null}"));
		assertEquals(0, item.getInt("return_code"));
		assertEquals("", item.getString("data"));
		assertEquals("", item.getString("data|userId"));
		assertEquals(0, item.getDouble("a|b|c"), 0);
		assertFalse(item.getBoolean("x"));
		assertTrue(item.getItems("data").isEmpty());
	}
}
