/*
 * Subclasses fill parsedElements and replaceables in retrieve() and then call respond(), which
 * matches each entry to a template from templ, fills its bracketed placeholders and passes the
 * results and sections to the delegate. respond() clears the parsed list and replaceables
 * afterwards, so each retrieve() must set them again.
 */
package com.minevel.LocalContentSources;

import com.minevel.GenericViews.GenericViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public abstract class LocalContentSource {
	public String source;
	public Object delegate;
	public String[] replaceables;
	public ArrayList<HashMap<String, Object>> elements;
	public HashMap<String, Object> configs;
	public String params;
	public ArrayList<HashMap<String, Object>> parsedElements = new ArrayList<HashMap<String, Object>>();
	public ArrayList<HashMap<String, Object>> parsedSections = new ArrayList<HashMap<String, Object>>();
	public ArrayList<HashMap<String, Object>> templ;

	/** * Retrieve and parse the data from the local source * */
	public void retrieve() {
		this.respond();
	}

	public void respond() {
		ArrayList<HashMap<String, Object>> retrievedElements = new ArrayList<HashMap<String, Object>>();

		if (parsedElements != null) {
			for (int i = 0; i < parsedElements.size(); i++) {
				HashMap<String, Object> mutableParsedElement = parsedElements.get(i);
				HashMap<String, Object> typeTemplate = null;
				String type = GenericViewController.getVarValueString(mutableParsedElement, mutableParsedElement, "appc_favs_type", "");

				// Header entries only use a "catheader_" plus category template; when there is
				// none, the entry is dropped below.
				if (type.contains("appc_favs_catheader")) {
					String catheader = type.replace("appc_favs_catheader", "");
					// These loops don't break, so when several templates match, the last one wins.
					for (HashMap<String, Object> tpl : templ) {
						if (GenericViewController.getVarValueString(tpl, tpl, "type", "").equals("catheader_" + catheader))
							typeTemplate = tpl;
					}
				} else {
					for (HashMap<String, Object> tpl : templ) {
						// Preferred match: same type, an element with a category, and a template
						// cat that is either absent or equal to it.
						if (GenericViewController.getVarValueString(tpl, tpl, "type", "").equals(type) && mutableParsedElement.get("cat") != null && (tpl.get("cat") == null || tpl.get("cat").equals(mutableParsedElement.get("cat")))) {
							typeTemplate = tpl;
						}
					}

					if (typeTemplate == null) {
						for (HashMap<String, Object> tpl : templ) {
							if (GenericViewController.getVarValueString(tpl, tpl, "type", "").equals(type)) {
								typeTemplate = tpl;
							}
						}
					}

					// The last fallback is the first template, so non-header entries are always
					// rendered.
					if (typeTemplate == null) {
						typeTemplate = templ.get(0);
					}
				}

				if (typeTemplate != null) {
					// Missing tags are set to empty text so their placeholders are blanked instead
					// of left as "[tag]".
					if (replaceables != null) {
						for (String tag : replaceables) {
							if (mutableParsedElement.get(tag) == null)
								mutableParsedElement.put(tag, "");
						}
					}

					HashMap<String, Object> retrievedElement = new HashMap<String, Object>();
					Iterator<Entry<String, Object>> tplIt = typeTemplate.entrySet().iterator();
					while (tplIt.hasNext()) {
						Map.Entry<String, Object> template = tplIt.next();
						String templateValue = (String) template.getValue();

						Iterator<Entry<String, Object>> it = mutableParsedElement.entrySet().iterator();
						while (it.hasNext()) {
							Map.Entry<String, Object> pairs = it.next();

							// Example: the template value "[n] ([qt])" with n "Tea" and qt 2
							// becomes "Tea (2)".
							templateValue = templateValue.replace("[" + pairs.getKey() + "]", pairs.getValue().toString());
						}

						// Fields whose filled value is empty are left out of the result.
						if (templateValue.length() > 0)
							retrievedElement.put(template.getKey(), templateValue);
					}

					retrievedElements.add(retrievedElement);
				}
			}
			parsedElements = null;
		}

		replaceables = null;

		// An empty section list is passed on as null.
		if (this.parsedSections.size() == 0)
			this.parsedSections = null;

		((GenericViewController) delegate).setElementsAndContinue(retrievedElements, parsedSections);
	}
}
