package com.minevel.Codescanner;

public final class URIParsedResult extends ParsedResult {

	private final String uri;
	private final String title;

	public URIParsedResult(String uri, String title) {
		super(ParsedResultType.URI);
		this.uri = uri;
		this.title = title;
	}

	public String getURI() {
		return uri;
	}

	public String getTitle() {
		return title;
	}
}
