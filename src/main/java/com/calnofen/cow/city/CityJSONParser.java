/*
 * Turns area.json text into CityInfo lists through two entry points that share parseList: one
 * reads a flat array under a key, the other an object whose keys are parent codes, each mapping to
 * an array. JSON errors are printed, not thrown, and the caller gets whatever was read before the
 * error, never null.
 */
package com.calnofen.cow.city;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Reads area.json: under "area0" a list of {"id", "name"} provinces; under "area1" and "area2"
 * objects mapping a parent code to the list of its cities or counties.
 */
public class CityJSONParser {

	/**
	 * A missing key or a non-array value gives an empty list; an error partway gives the items
	 * parsed up to it.
	 */
	public List<CityInfo> getJSONParserList(String json, String key) {
		List<CityInfo> list = new ArrayList<CityInfo>();
		try {
			JSONArray array = new JSONObject(json).getJSONArray(key);
			parseList(array, list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public HashMap<String, List<CityInfo>> getJSONParserResultMap(String json, String key) {
		HashMap<String, List<CityInfo>> map = new HashMap<String, List<CityInfo>>();
		try {
			JSONObject object = new JSONObject(json).getJSONObject(key);
			Iterator<String> codes = object.keys();
			while (codes.hasNext()) {
				String code = codes.next();
				List<CityInfo> list = new ArrayList<CityInfo>();
				// If this array fails to parse, map.put is skipped, so that code is absent while
				// earlier codes stay in the map.
				parseList(object.getJSONArray(code), list);
				map.put(code, list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	private void parseList(JSONArray array, List<CityInfo> list) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// getString throws when id or name is missing, which ends the whole parse in the
			// caller's catch.
			list.add(new CityInfo(item.getString("id"), item.getString("name")));
		}
	}
}
