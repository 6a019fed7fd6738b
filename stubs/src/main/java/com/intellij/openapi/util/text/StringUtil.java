// Stand-in for the host platform's string helpers.
package com.intellij.openapi.util.text;

public final class StringUtil {
  private StringUtil() {
  }

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /** The text without its HTML tags. */
  public static String removeHtmlTags(String html) {
    return html.replaceAll("<[^>]*>", "");
  }
}
