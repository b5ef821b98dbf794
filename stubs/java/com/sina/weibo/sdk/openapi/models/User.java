/*
 * Stand-in for the Weibo SDK's User model (sign-in service, not rebuilt): the fields the app reads,
 * parsed from UsersAPI.show's JSON.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String idstr;
	public String screen_name;
	public String gender;
	public String avatar_large;

	/** Returns null when the JSON cannot be read. */
	public static User parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			User user = new User();
			user.idstr = object.optString("idstr");
			user.screen_name = object.optString("screen_name");
			user.gender = object.optString("gender");
			user.avatar_large = object.optString("avatar_large");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "User{" + idstr + ", " + screen_name + ", " + gender + ", " + avatar_large + "}";
	}
}
