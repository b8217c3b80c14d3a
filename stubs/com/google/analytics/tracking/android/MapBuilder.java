/*
 * Stand-in for the Google Analytics v3 SDK's MapBuilder: builds the hit maps
 * with the SDK's parameter names (&t, &ec, &ea, &el, &ev, the campaign's &cs, &cm, &cn, &ck, &cc).
 */
package com.google.analytics.tracking.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
				.set("&el", label).set("&ev", value == null ? null : value.toString());
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public MapBuilder set(String key, String value) {
		map.put(key, value);
		return this;
	}

	public MapBuilder setCampaignParamsFromUrl(String url) {
		Uri uri = Uri.parse(url);
		String[][] params = { { "utm_source", "&cs" }, { "utm_medium", "&cm" },
				{ "utm_campaign", "&cn" }, { "utm_term", "&ck" }, { "utm_content", "&cc" } };
		for (String[] param : params) {
			String value = uri.getQueryParameter(param[0]);
			if (value != null) {
				set(param[1], value);
			}
		}
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
