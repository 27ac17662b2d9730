/*
 * Builds the favorites list from per-category serialized lists kept in shared preferences, puts
 * one header entry before each non-empty category and tags every entry with its key and category,
 * then hands the flat list to the base class respond() for template filling.
 */
package com.minevel.LocalContentSources;

import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.UtilitiesClass;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class LCSFavorites extends LocalContentSource {
	@Override
	public void retrieve() {
		replaceables = new String[] { "n", "d", "i", "a", "pr", "prod", "l",
				"n2", "itm", "user", "url", "li", "content", "ai", "qt",
				"unit", "key" };

		String[] cats;
		// Splitting with limit -1 keeps trailing empty parts, so "food::" yields "food" and "",
		// and the empty category reads the bare "appc_favs" preference.
		if (this.params.contains("::")) {
			cats = this.params.split("::", -1);
		} else {
			cats = new String[] { this.params };
		}

		parsedElements = new ArrayList<HashMap<String, Object>>();
		for (String cat : cats) {
			ArrayList<HashMap<String, Object>> results;

			try {
				results = (ArrayList<HashMap<String, Object>>) ObjectSerializer
						.deserialize(GlobalSettings.sharedPreferences
								.getString("appc_favs" + (cat != null ? cat : ""), null));

				if (results != null && results.size() > 0) {
					HashMap<String, Object> header = new HashMap<String, Object>();
					// respond() strips this marker to find the "catheader_" template for the
					// category.
					header.put("appc_favs_type", "appc_favs_catheader" + cat);
					parsedElements.add(header);

					for (HashMap<String, Object> element : results) {
						if (element.get("appc_favs_key") != null)
							element.put("key", element.get("appc_favs_key"));
						else
							element.put("key", "");
						element.put("cat", cat);
					}

					parsedElements.addAll(results);
				}
			} catch (IOException e) {
				UtilitiesClass.DebugLog("Favorites Parsed Elements Error: "
						+ e.getMessage());
			}
		}

		super.respond();
	}
}
