/*
 * Plain-text fallback result with an optional language. A null text is stored as empty, so getText
 * never returns null.
 */
package com.minevel.Codescanner;

public final class TextParsedResult extends ParsedResult {

	private final String text;
	private final String language;

	public TextParsedResult(String text, String language) {
		super(ParsedResultType.TEXT);
		this.text = text == null ? "" : text;
		this.language = language;
	}

	public String getText() {
		return text;
	}

	public String getLanguage() {
		return language;
	}
}
