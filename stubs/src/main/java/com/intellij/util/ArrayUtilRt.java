// Stand-in for the host platform's runtime array constants.
package com.intellij.util;

public final class ArrayUtilRt {
  private ArrayUtilRt() {}

  public static final String[] EMPTY_STRING_ARRAY = new String[0];
}
