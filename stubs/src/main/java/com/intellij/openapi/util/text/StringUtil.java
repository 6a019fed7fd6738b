// Stand-in for the host platform's string helpers.
package com.intellij.openapi.util.text;

/**
 * Static text helpers built on the JDK's String, regex and stream methods, with no state shared
 * between calls.
 */
public final class StringUtil {
  private StringUtil() {
  }

  public static boolean endsWithChar(CharSequence s, char suffix) {
    return s != null && s.length() != 0 && s.charAt(s.length() - 1) == suffix;
  }

  /** The last index of [c] in [s] between [start] (inclusive) and [end] (exclusive), or -1. */
  public static int lastIndexOf(CharSequence s, char c, int start, int end) {
    for (int i = Math.min(end, s.length()) - 1; i >= Math.max(start, 0); i--) {
      if (s.charAt(i) == c) return i;
    }
    return -1;
  }

  public static int countNewLines(CharSequence text) {
    int count = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') count++;
    }
    return count;
  }

  public static boolean equals(CharSequence s1, CharSequence s2) {
    return s1 == null ? s2 == null : s2 != null && s1.toString().contentEquals(s2);
  }

  public static boolean containsIgnoreCase(String where, String what) {
    return where.toLowerCase(java.util.Locale.ROOT).contains(what.toLowerCase(java.util.Locale.ROOT));
  }

  public static java.util.List<String> splitByLines(String s, boolean excludeEmptyStrings) {
    return java.util.Arrays.stream(s.split("\\R")).filter(l -> !excludeEmptyStrings || !l.isEmpty()).toList();
  }

  public static boolean startsWithChar(CharSequence s, char prefix) {
    return s != null && s.length() > 0 && s.charAt(0) == prefix;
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

  public static String nullize(String s) {
    return nullize(s, false);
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

  /**
   * Unlike the platform's join, which skips items whose text is empty, every item is kept here:
   * ["a", "", "b"] with "," gives "a,,b", not "a,b".
   */
  public static <T> String join(java.util.Collection<? extends T> items, java.util.function.Function<? super T, String> toText, String separator) {
    StringBuilder result = new StringBuilder();
    for (T item : items) {
      if (result.length() > 0) result.append(separator);
      result.append(toText.apply(item));
    }
    return result.toString();
  }

  /** The parts of the text between the separators, empty parts left out. */
  public static java.util.List<String> split(String s, String separator) {
    java.util.List<String> result = new java.util.ArrayList<>();
    for (String part : s.split(java.util.regex.Pattern.quote(separator))) if (!part.isEmpty()) result.add(part);
    return result;
  }

  /** The text without its surrounding quotes (single or double), if it has them. */
  public static String unquoteString(String s) {
    return s.length() > 1 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(s.length() - 1) == s.charAt(0) ? s.substring(1, s.length() - 1) : s;
  }

  public static String capitalize(String s) {
    return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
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
    // Unlike the platform's version, which parses the HTML and turns entities into characters, a
    // regex only drops the tags here, so "a &amp; <b>b</b>" gives "a &amp; b".
    return html.replaceAll("<[^>]*>", "");
  }
}
