/*
 * Classifies raw scanned text. The two local parsers get the first try, then zxing's generic
 * parser runs, and its result is copied into this package's types. Anything that does not match
 * becomes plain text holding the raw string. Every return path yields a non-null result.
 */
package com.minevel.Codescanner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

/**
 * Turns the raw text of a scanned code into one of the package's result types.
 * tel: and urlto: are read by the local parsers; the other standard formats by zxing.
 */
public abstract class ResultParser {

	public static ParsedResult parseResult(String raw) {
		// Null input gives empty text rather than an exception.
		if (raw == null)
			return new TextParsedResult("", null);

		// The local parsers run before zxing, so their match wins over whatever zxing would
		// produce for the same text.
		ParsedResult result = TelResultParser.parse(raw);
		if (result != null)
			return result;
		result = URLTOResultParser.parse(raw);
		if (result != null)
			return result;

		// The Result carries no raw bytes or result points, and its QR_CODE format is fixed. The
		// classification works from the text alone.
		com.google.zxing.client.result.ParsedResult parsed =
				com.google.zxing.client.result.ResultParser.parseResult(new Result(raw, null, null, BarcodeFormat.QR_CODE));

		// zxing's TEL, GEO, WIFI and other kinds not listed below reach the default branch and
		// become plain text.
		switch (parsed.getType()) {
		case ADDRESSBOOK: {
			com.google.zxing.client.result.AddressBookParsedResult a = (com.google.zxing.client.result.AddressBookParsedResult) parsed;
			String[] urls = a.getURLs();
			// Only the first URL survives. A missing or empty list gives null.
			String url = (urls != null && urls.length > 0) ? urls[0] : null;
			return new AddressBookParsedResult(a.getNames(), a.getPhoneNumbers(), a.getEmails(), a.getAddresses(),
					a.getNote(), a.getOrg(), a.getTitle(), url, a.getBirthday());
		}
		case EMAIL_ADDRESS: {
			com.google.zxing.client.result.EmailAddressParsedResult e = (com.google.zxing.client.result.EmailAddressParsedResult) parsed;
			String[] tos = e.getTos();
			String to = (tos != null && tos.length > 0) ? tos[0] : "";
			return new EmailAddressParsedResult(to, e.getSubject(), e.getBody());
		}
		case SMS: {
			com.google.zxing.client.result.SMSParsedResult s = (com.google.zxing.client.result.SMSParsedResult) parsed;
			String[] numbers = s.getNumbers();
			// An SMS with no number falls through to plain text.
			if (numbers != null && numbers.length > 0)
				return new SMSParsedResult(numbers, s.getBody());
			break;
		}
		case URI: {
			String uri = ((com.google.zxing.client.result.URIParsedResult) parsed).getURI();
			if (uri.startsWith("http://") || uri.startsWith("https://"))
				return new URIParsedResult(uri, ((com.google.zxing.client.result.URIParsedResult) parsed).getTitle());
			break;
		}
		default:
			break;
		}
		return new TextParsedResult(raw, null);
	}
}
