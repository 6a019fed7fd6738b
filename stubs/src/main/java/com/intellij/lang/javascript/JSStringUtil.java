// Stand-in for the JavaScript plugin's string helpers.
package com.intellij.lang.javascript;

import org.jetbrains.annotations.NotNull;

public final class JSStringUtil {
  private JSStringUtil() {
  }

  /** The text of a string literal without its quotes ('a', "a" or `a`). */
  public static @NotNull String unquoteStringLiteralValue(@NotNull String literal) {
    if (literal.length() >= 2 && "'\"`".indexOf(literal.charAt(0)) >= 0 && literal.charAt(literal.length() - 1) == literal.charAt(0)) {
      return literal.substring(1, literal.length() - 1);
    }
    return literal;
  }
}
