/*
 * Stand-in for the SDK maker's Hashon (its own library): JSON text to and from HashMap through
 * org.json. Objects become HashMap, arrays ArrayList, JSON null null.
 */
package com.mob.tools.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Hashon {

	/** Null for null or unparseable text. */
	public HashMap<String, Object> fromJson(String json) {
		if (json == null) {
			return null;
		}
		try {
			return (HashMap<String, Object>) fromJsonValue(new JSONObject(json));
		} catch (Throwable t) {
			return null;
		}
	}

	/** Null gives the text of an empty object. */
	public String fromHashMap(HashMap<String, Object> map) {
		return JSONObject.wrap(map == null ? new HashMap<String, Object>() : map).toString();
	}

	private static Object fromJsonValue(Object value) throws Exception {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, fromJsonValue(object.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(fromJsonValue(array.get(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
