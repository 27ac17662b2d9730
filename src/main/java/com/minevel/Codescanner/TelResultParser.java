/*
 * Turns scanned text starting with "tel:" or "TEL:" into a TelParsedResult holding the number and
 * a URI with a lower-case scheme; null text or any other text yields null.
 */
package com.minevel.Codescanner;

final class TelResultParser extends ResultParser {

  private TelResultParser() {
  }

  public static TelParsedResult parse(String rawText) {
    String telURI;    
    String number;
    TelParsedResult result = null;
    if (rawText != null &&
        (rawText.startsWith("tel:") || rawText.startsWith("TEL:"))) {
      telURI = rawText;
      if (rawText.startsWith("TEL:")) {
        // Normalize "TEL:" to "tel:"
        telURI = "tel:" + rawText.substring(4);
      }
      // Drop tel, query portion
      int queryStart = rawText.indexOf('?', 4);
      // Example: "TEL:+4412?x=1" gives the number "+4412"; with no '?', everything after the
      // prefix is the number.
      number = queryStart < 0 ? rawText.substring(4) : rawText.substring(4, queryStart);
      result = new TelParsedResult(number, telURI, null);
    }
    return result;
  }

}
