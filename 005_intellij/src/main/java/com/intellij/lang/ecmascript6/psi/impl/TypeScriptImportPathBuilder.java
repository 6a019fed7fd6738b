package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/** The import paths where TypeScript is at either end (a package folder resolves through its typings first). */
public final class TypeScriptImportPathBuilder extends JSImportPathBuilder {
  /**
   * Adds no behaviour of its own beyond the static helper below.
   */
  public TypeScriptImportPathBuilder(@NotNull JSImportPathConfiguration configuration) {
    super(configuration);
  }

  /** The folder the config's sources lie under: its "rootDir", else the config's own folder. */
  public static @NotNull VirtualFile detectRootDir(@NotNull Project project, @NotNull TypeScriptConfig config) {
    // Null when the config names no rootDir or it cannot be found; the folder holding the config
    // file is used instead.
    VirtualFile rootDir = config.getRootDirFile();
    return rootDir != null ? rootDir : config.getConfigFile().getParent();
  }
}
