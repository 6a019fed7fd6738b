// Stand-in for the JavaScript plugin's path mappings of a config ("paths" of a tsconfig.json).
package com.intellij.lang.javascript.frameworks.modules;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;

public record JSModulePathMappings<T extends JSModulePathSubstitution>(@NotNull Collection<T> getSubstitutions) {
  public static <T extends JSModulePathSubstitution> @NotNull JSModulePathMappings<T> build(@NotNull Collection<T> substitutions) {
    return new JSModulePathMappings<>(List.copyOf(substitutions));
  }
}
