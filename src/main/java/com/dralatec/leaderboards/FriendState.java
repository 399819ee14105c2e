package com.dralatec.leaderboards;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend's state as the Highway server sends it. profileId is required; lastCompletedWorld and
 * records (score id to number) are optional.
 */
public class FriendState {
	private final String profileId;
	private final String lastCompletedWorld;
	private final Map<String, Double> records = new HashMap<String, Double>();

	public FriendState(JSONObject json) throws JSONException {
		profileId = json.getString("profileId");
		lastCompletedWorld = json.optString("lastCompletedWorld", null);
		JSONObject recordsJson = json.optJSONObject("records");
		if (recordsJson != null) {
			Iterator<String> keys = recordsJson.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				records.put(key, recordsJson.getDouble(key));
			}
		}
	}

	public String getProfileId() {
		return profileId;
	}

	public String getLastCompletedWorld() {
		return lastCompletedWorld;
	}

	public Map<String, Double> getRecords() {
		return records;
	}
}
