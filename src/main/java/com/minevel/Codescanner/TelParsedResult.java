/*
 * Holds a phone number read from a scanned code, together with its tel URI and a title, tagged
 * TEL.
 */
package com.minevel.Codescanner;

public final class TelParsedResult extends ParsedResult {

	private final String number;
	private final String telURI;
	private final String title;

	public TelParsedResult(String number, String telURI, String title) {
		super(ParsedResultType.TEL);
		this.number = number;
		this.telURI = telURI;
		this.title = title;
	}

	public String getNumber() {
		return number;
	}

	public String getTelURI() {
		return telURI;
	}

	public String getTitle() {
		return title;
	}
}
