package com.minevel.Codescanner;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResultParserTest {
	@Test
	public void sortsEachFormatIntoItsType() {
		AddressBookParsedResult card = (AddressBookParsedResult) ResultParser.parseResult("MECARD:N:Ann Lee;TEL:123;EMAIL:a@b.c;;");
		assertEquals("123", card.getPhoneNumbers()[0]);
		assertEquals("http://x.org/p", ((URIParsedResult) ResultParser.parseResult("http://x.org/p")).getURI());
		SMSParsedResult sms = (SMSParsedResult) ResultParser.parseResult("smsto:555:hi");
		assertEquals("555", sms.getNumbers()[0]);
		assertEquals("hi", sms.getBody());
		EmailAddressParsedResult mail = (EmailAddressParsedResult) ResultParser.parseResult("mailto:a@b.c?subject=S&body=B");
		assertEquals("a@b.c", mail.getEmailAddress());
		assertEquals("S", mail.getSubject());
		assertEquals("777", ((TelParsedResult) ResultParser.parseResult("tel:777")).getNumber());
		assertEquals(ParsedResultType.TEXT, ResultParser.parseResult("minevel-act://alert?Hi").getType());
		// A null input gives a text result with empty text; it does not throw.
		assertEquals("", ((TextParsedResult) ResultParser.parseResult(null)).getText());
	}
}
