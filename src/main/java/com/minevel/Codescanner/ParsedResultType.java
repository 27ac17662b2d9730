/*
 * Kinds of result, read back through ParsedResult.getType.
 */
package com.minevel.Codescanner;

public enum ParsedResultType {
	ADDRESSBOOK,
	EMAIL_ADDRESS,
	URI,
	TEXT,
	TEL,
	SMS
}
