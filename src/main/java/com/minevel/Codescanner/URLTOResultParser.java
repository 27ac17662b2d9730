/*
 * Parses text of the form "urlto:" or "URLTO:", then an optional title, a colon and a URI, into a
 * URIParsedResult; null text, another prefix or no later colon yields null.
 */
package com.minevel.Codescanner;

final class URLTOResultParser {

  private URLTOResultParser() {
  }

  public static URIParsedResult parse(String rawText) {
    URIParsedResult result = null;
    String title=null;
    if (rawText != null && 
        (rawText.startsWith("urlto:") || rawText.startsWith("URLTO:"))) {
      // Drop urlto, optional title
      int titleEnd = rawText.indexOf(':', 6);
      if (titleEnd >= 0) {
        if (titleEnd > 6) {
          title = rawText.substring(6, titleEnd);
        }
        rawText=rawText.substring(titleEnd+1);

        result = new URIParsedResult(rawText, title);
      }
    }
    return result;
  }

}
