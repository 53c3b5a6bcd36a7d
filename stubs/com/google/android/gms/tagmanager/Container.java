/*
 * Stand-in for Google Tag Manager's Container (not served by any registry here). The container is
 * a plain JSON file: {"strings": {key: value}, "tags": [{"function": name, "when": {key: value},
 * "parameters": {key: value}}]}. A tag fires when every "when" pair equals the pushed value; a
 * parameter value "{{name}}" is answered by the macro callback registered under that name, else by
 * the data layer's current value of name ("" when it holds none).
 */
package com.google.android.gms.tagmanager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Container {

	public interface FunctionCallTagCallback {
		void execute(String tagName, Map<String, Object> parameters);
	}

	public interface FunctionCallMacroCallback {
		Object getValue(String functionName, Map<String, Object> parameters);
	}

	private final JSONObject json;
	private final DataLayer dataLayer;
	private final Map<String, FunctionCallTagCallback> tagCallbacks = new HashMap<String, FunctionCallTagCallback>();
	private final Map<String, FunctionCallMacroCallback> macroCallbacks = new HashMap<String, FunctionCallMacroCallback>();

	Container(JSONObject json, DataLayer dataLayer) {
		this.json = json;
		this.dataLayer = dataLayer;
	}

	public String getString(String key) {
		JSONObject strings = json.optJSONObject("strings");
		return strings == null ? "" : strings.optString(key, "");
	}

	public void registerFunctionCallTagCallback(String name, FunctionCallTagCallback callback) {
		tagCallbacks.put(name, callback);
	}

	public void registerFunctionCallMacroCallback(String name, FunctionCallMacroCallback callback) {
		macroCallbacks.put(name, callback);
	}

	/** Fires the tags whose rule matches the pushed values. */
	void evaluate(Map<String, Object> pushed) {
		JSONArray tags = json.optJSONArray("tags");
		for (int i = 0; tags != null && i < tags.length(); i++) {
			JSONObject tag = tags.optJSONObject(i);
			FunctionCallTagCallback callback = tagCallbacks.get(tag.optString("function"));
			if (callback != null && matches(tag.optJSONObject("when"), pushed)) {
				callback.execute(tag.optString("function"), parameters(tag.optJSONObject("parameters")));
			}
		}
	}

	private static boolean matches(JSONObject when, Map<String, Object> pushed) {
		if (when == null) {
			return false;
		}
		for (Iterator<String> keys = when.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!when.optString(key).equals(String.valueOf(pushed.get(key)))) {
				return false;
			}
		}
		return true;
	}

	private Map<String, Object> parameters(JSONObject params) {
		Map<String, Object> result = new HashMap<String, Object>();
		for (Iterator<String> keys = params == null ? null : params.keys(); keys != null && keys.hasNext();) {
			String key = keys.next();
			result.put(key, params.optString(key));
		}
		for (Map.Entry<String, Object> entry : result.entrySet()) {
			String value = (String) entry.getValue();
			if (value.startsWith("{{") && value.endsWith("}}")) {
				String name = value.substring(2, value.length() - 2);
				FunctionCallMacroCallback macro = macroCallbacks.get(name);
				Object pushed = dataLayer.get(name);
				entry.setValue(macro != null ? macro.getValue(value, result) : pushed == null ? "" : String.valueOf(pushed));
			}
		}
		return result;
	}
}
