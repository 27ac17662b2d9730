/*
 * Holds the recipient numbers and body of an SMS read from a scanned code. ResultParser builds it
 * only with at least one number.
 */
package com.minevel.Codescanner;

public final class SMSParsedResult extends ParsedResult {

	private final String[] numbers;
	private final String body;

	public SMSParsedResult(String[] numbers, String body) {
		super(ParsedResultType.SMS);
		this.numbers = numbers;
		this.body = body;
	}

	public String[] getNumbers() {
		return numbers;
	}

	public String getBody() {
		return body;
	}
}
