package com.minevel.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class XMLGetterTest {
	private static final ArrayList<String> TAGS = new ArrayList<>(Arrays.asList("cfg", "e"));

	@Test
	public void parsesTheAppsOwnDocumentOffline() {
		// Neither the text after </par> nor the newline between elements changes the result.
		HashMap<String, Object> doc = new XMLGetter().XMLParse(
				"<par><cfg><id>12</id><name>Demo</name><pars>params.xml</pars></cfg>\n<e><vt>l</vt><px>home.xml</px></e></par>trailing", TAGS);
		HashMap<String, Object> cfg = UtilitiesClass.getWrapper(doc, "cfg").get(0);
		assertEquals("12", cfg.get("id"));
		assertEquals("params.xml", cfg.get("pars"));
		assertEquals("home.xml", UtilitiesClass.getWrapper(doc, "e").get(0).get("px"));
	}

	@Test
	public void keepsOnlyDirectLeavesAndClosesAnUnclosedPar() {
		// par has no end tag, yet cfg still comes back. x is dropped although it follows the
		// nested n inside cfg.
		HashMap<String, Object> doc = new XMLGetter().XMLParse("<par><cfg><title>T</title><n><d>x</d></n><x>1</x></cfg>", TAGS);
		HashMap<String, Object> cfg = UtilitiesClass.getWrapper(doc, "cfg").get(0);
		assertEquals("T", cfg.get("title"));
		assertNull(cfg.get("x"));
	}

	@Test
	public void emptyParGivesNothing() {
		// An empty par gives null, not an empty map.
		assertNull(new XMLGetter().XMLParse("<par></par>", TAGS));
	}
}
