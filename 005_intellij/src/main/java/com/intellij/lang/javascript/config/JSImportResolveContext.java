package com.intellij.lang.javascript.config;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/** Where the module names of an import graph are resolved from. */
public interface JSImportResolveContext {
  /**
   * The folder resolution starts from; JSSimpleFileInclude gives its root folder.
   */
  @NotNull VirtualFile getRootDirectory();
}
