// Stand-in for the host platform's runtime string helpers.
package com.intellij.openapi.util.text;

public final class StringUtilRt {
  private StringUtilRt() {}

  public static String convertLineSeparators(CharSequence text, String newSeparator) {
    return convertLineSeparators(text.toString(), newSeparator, null);
  }

  /** Replaces each "\\r\\n", "\\r" or "\\n" with [newSeparator], moving the given offsets with the text. */
  public static String convertLineSeparators(String text, String newSeparator, int[] offsetsToKeep) {
    int[] original = offsetsToKeep == null ? null : offsetsToKeep.clone();
    StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      int length = c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n' ? 2 : c == '\r' || c == '\n' ? 1 : 0;
      if (length == 0) {
        result.append(c);
        continue;
      }
      result.append(newSeparator);
      if (original != null) {
        for (int k = 0; k < original.length; k++) if (original[k] > i) offsetsToKeep[k] += newSeparator.length() - length;
      }
      i += length - 1;
    }
    return result.toString();
  }
}
