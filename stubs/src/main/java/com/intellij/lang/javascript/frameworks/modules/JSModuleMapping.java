// Stand-in for the JavaScript plugin's one target of a path mapping ("src/*" of "@app/*": ["src/*"]).
package com.intellij.lang.javascript.frameworks.modules;

import org.jetbrains.annotations.NotNull;

public record JSModuleMapping(@NotNull String getMapping) {
  public @NotNull JSModuleMapping copyWithNewValue(@NotNull String mapping) {
    return new JSModuleMapping(mapping);
  }
}
