// Stand-in for the JavaScript plugin's string helpers.
package com.intellij.lang.javascript;

import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;

public final class JSStringUtil {
  private JSStringUtil() {
  }

  /** The text of a string literal without its quotes ('a' or "a"). */
  public static @NotNull String unquoteStringLiteralValue(@NotNull String literal) {
    return StringUtil.unquoteString(literal);
  }
}
