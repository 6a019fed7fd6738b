/*
 * As a record, it makes two contexts with the same folder equal, and JSFileImportsBase's equality
 * depends on that.
 */
package com.intellij.lang.javascript.config;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/** Module names resolved from one folder. */
public record JSImportSimpleResolveContextImpl(@NotNull VirtualFile rootDirectory) implements JSImportResolveContext {
  @Override
  public @NotNull VirtualFile getRootDirectory() {
    return rootDirectory;
  }
}
