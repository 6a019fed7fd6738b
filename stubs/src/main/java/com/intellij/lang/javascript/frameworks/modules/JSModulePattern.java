// Stand-in for the JavaScript plugin's pattern of module paths with at most one "*": what it matches and what its star stands for.
package com.intellij.lang.javascript.frameworks.modules;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record JSModulePattern(@NotNull String pattern, boolean canStartWith) {
  /** The text the star stands for in [path] (the whole rest where the pattern may start a longer path); null if it doesn't match. */
  public @Nullable String match(@NotNull String path) {
    int star = pattern.indexOf('*');
    if (star < 0) {
      if (path.equals(pattern)) return "";
      return canStartWith && path.startsWith(pattern + "/") ? path.substring(pattern.length() + 1) : null;
    }
    String prefix = pattern.substring(0, star);
    String suffix = pattern.substring(star + 1);
    if (!path.startsWith(prefix) || !path.endsWith(suffix) || path.length() < prefix.length() + suffix.length()) return null;
    return path.substring(prefix.length(), path.length() - suffix.length());
  }
}
