// Stand-in for the JavaScript plugin's reference to a module file: a folder resolves as an npm package.
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSExactFileReference {
  private JSExactFileReference() {
  }

  /** The file [pathFile] stands for: a file itself, a folder its package entry or index file. */
  public static @Nullable VirtualFile resolveForNpmPackages(@NotNull VirtualFile pathFile, @NotNull NodeModuleDirectorySearchProcessor processor) {
    return pathFile.isDirectory() ? processor.findEntryFile(pathFile) : pathFile;
  }
}
