package com.alritra.nativeIO;

import com.alritra.nativeIO.NativeOut.nativeOutProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one command for the native side: a JSON object whose "cmd" is the protocol constant's name.
 */
public class MapTool {

	private final JSONObject map = new JSONObject();

	public MapTool() {
	}

	public void setCmd(nativeOutProtocol cmd) throws JSONException {
		map.put("cmd", cmd.name());
	}

	/**
	 * A null value is sent as JSON null, so the key still reaches the native side.
	 */
	public void set(String key, Object value) throws JSONException {
		map.put(key, value == null ? JSONObject.NULL : value);
	}

	public String getJsonstr() {
		return map.toString();
	}
}
