package com.intellij.javascript.nodejs.packageJson;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A package found in a registry: its name and description.
 */
public record NodePackageBasicInfo(@NotNull String name, @Nullable String description) {
  /**
   * Same values as the record's own name() and description() accessors.
   */
  public @NotNull String getName() {
    return name;
  }

  public @Nullable String getDescription() {
    return description;
  }
}
