package com.intellij.lang.ecmascript6.psi.impl;

import org.jetbrains.annotations.NotNull;

/** The import paths of plain JavaScript: relative paths, packages, path mappings, as the base builder finds them. */
public final class JSDefaultImportPathBuilder extends JSImportPathBuilder {
  /**
   * Adds no behaviour of its own; every path comes from the base builder.
   */
  public JSDefaultImportPathBuilder(@NotNull JSImportPathConfiguration configuration) {
    super(configuration);
  }
}
