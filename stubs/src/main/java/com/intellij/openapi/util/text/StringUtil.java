// Stand-in for the host platform's string helpers.
package com.intellij.openapi.util.text;

public final class StringUtil {
  private StringUtil() {
  }

  public static boolean equals(CharSequence s1, CharSequence s2) {
    return s1 == null ? s2 == null : s2 != null && s1.toString().contentEquals(s2);
  }

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isNotEmpty(String s) {
    return !isEmpty(s);
  }

  public static boolean isEmpty(CharSequence s) {
    return s == null || s.length() == 0;
  }

  public static boolean isEmptyOrSpaces(String s) {
    return s == null || s.isBlank();
  }

  public static String notNullize(String s) {
    return s == null ? "" : s;
  }

  public static String notNullize(String s, String defaultValue) {
    return s == null ? defaultValue : s;
  }

  public static String trim(String s) {
    return s == null ? null : s.trim();
  }

  public static String trimEnd(String s, String suffix, boolean ignoreCase) {
    return s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length()) && s.length() >= suffix.length()
           ? s.substring(0, s.length() - suffix.length()) : s;
  }

  public static String escapeLineBreak(String s) {
    return s.replace("\n", "\\n").replace("\r", "\\r");
  }

  /** Null for a null or empty (or, with [nullizeSpaces], blank) text. */
  public static String nullize(String s, boolean nullizeSpaces) {
    return s == null || s.isEmpty() || nullizeSpaces && s.isBlank() ? null : s;
  }

  public static String trimStart(String s, String prefix) {
    return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
  }

  public static String trimEnd(String s, String suffix) {
    return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
  }

  public static String replace(String text, String oldS, String newS) {
    return text.replace(oldS, newS);
  }

  public static String join(Iterable<?> items, String separator) {
    StringBuilder result = new StringBuilder();
    for (Object item : items) {
      if (result.length() > 0) result.append(separator);
      result.append(item);
    }
    return result.toString();
  }

  /** The text without its HTML tags. */
  public static String removeHtmlTags(String html) {
    return html.replaceAll("<[^>]*>", "");
  }
}
