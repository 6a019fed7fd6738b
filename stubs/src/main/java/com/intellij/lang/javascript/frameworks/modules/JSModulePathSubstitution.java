// Stand-in for the JavaScript plugin's path mapping of one pattern ("@app/*") to its targets (["src/*"]).
package com.intellij.lang.javascript.frameworks.modules;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface JSModulePathSubstitution {
  @NotNull String getPattern();

  @NotNull Collection<JSModuleMapping> getMappings();

  /** A pattern without a star names one module. */
  default boolean isExact() {
    return !getPattern().contains("*");
  }

  /** Whether the target may also be a file or folder named as is, not only a path under it. */
  default boolean includeExactMapping() {
    return isExact();
  }

  /** Whether the pattern's module names may go on below it ("lib" also maps "lib/x"). */
  default boolean canStartWith() {
    return false;
  }

  /** The folder part of [mapping] before its star ("src" of "src/*"); null if there is none. */
  default @Nullable String getPathPrefix(@NotNull String mapping) {
    int end = mapping.lastIndexOf('/', Math.max(mapping.indexOf('*'), 0));
    return mapping.indexOf('*') > 0 && end > 0 ? mapping.substring(0, end) : null;
  }

  /** The rest of [mapping] after {@link #getPathPrefix} ("/*" of "src/*"). */
  default @NotNull String getMappedString(@NotNull String mapping) {
    String prefix = getPathPrefix(mapping);
    return prefix == null ? mapping : mapping.substring(prefix.length());
  }

  /** The module name the pattern gives where its star stands for [star]. */
  default @NotNull String applyPattern(@NotNull String star) {
    return getPattern().replace("*", star);
  }
}
