/*
 * Base of every scanned-code result, fixing its kind at construction.
 */
package com.minevel.Codescanner;

public abstract class ParsedResult {

	private final ParsedResultType type;

	protected ParsedResult(ParsedResultType type) {
		this.type = type;
	}

	public ParsedResultType getType() {
		return type;
	}
}
