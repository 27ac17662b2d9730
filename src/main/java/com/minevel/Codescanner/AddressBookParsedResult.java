/*
 * Immutable holder for a contact read from a scanned code, tagged ADDRESSBOOK. The arrays are
 * stored as the references passed in, so the caller and this object share them.
 */
package com.minevel.Codescanner;

public final class AddressBookParsedResult extends ParsedResult {

	private final String[] names;
	private final String[] phoneNumbers;
	private final String[] emails;
	private final String[] addresses;
	private final String note;
	private final String org;
	private final String title;
	private final String url;
	private final String birthday;

	/**
	 * Nothing is checked here, so any argument may arrive null. ResultParser hands in only the
	 * first URL of the source record, or null when it has none.
	 */
	public AddressBookParsedResult(String[] names, String[] phoneNumbers, String[] emails, String[] addresses,
			String note, String org, String title, String url, String birthday) {
		super(ParsedResultType.ADDRESSBOOK);
		this.names = names;
		this.phoneNumbers = phoneNumbers;
		this.emails = emails;
		this.addresses = addresses;
		this.note = note;
		this.org = org;
		this.title = title;
		this.url = url;
		this.birthday = birthday;
	}

	public String[] getNames() {
		return names;
	}

	public String[] getPhoneNumbers() {
		return phoneNumbers;
	}

	public String[] getEmails() {
		return emails;
	}

	public String[] getAddresses() {
		return addresses;
	}

	public String getNote() {
		return note;
	}

	public String getOrg() {
		return org;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * A single URL. A record with several URLs keeps only its first, as chosen in ResultParser.
	 */
	public String getURL() {
		return url;
	}

	public String getBirthday() {
		return birthday;
	}
}
