/*
 * Holds the recipient, subject and body of an email read from a scanned code, tagged
 * EMAIL_ADDRESS.
 */
package com.minevel.Codescanner;

public final class EmailAddressParsedResult extends ParsedResult {

	private final String emailAddress;
	private final String subject;
	private final String body;

	public EmailAddressParsedResult(String emailAddress, String subject, String body) {
		super(ParsedResultType.EMAIL_ADDRESS);
		this.emailAddress = emailAddress;
		this.subject = subject;
		this.body = body;
	}

	/**
	 * ResultParser passes the first recipient, or the empty string when there is none.
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}
}
