// Stand-in for the JavaScript plugin's plain path mapping: a pattern and its targets.
package com.intellij.lang.javascript.frameworks.modules;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public record JSModulePathSubstitutionImpl(@NotNull String getPattern, @NotNull Collection<JSModuleMapping> getMappings)
  implements JSModulePathSubstitution {
}
