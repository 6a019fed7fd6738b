package com.intellij.lang.javascript.config;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;
import java.util.function.Consumer;

/** A graph of files joined by their imports: where it starts, the files a file imports, and how a module name resolves. */
public interface JSFileImports {
  @NotNull Set<@NotNull VirtualFile> getRootFiles();

  /**
   * Passes each file that the given one imports to consumer; JSImportGraph queues a file only
   * once, so repeats and cycles end.
   */
  void getOutFiles(@NotNull VirtualFile file, @NotNull Consumer<@NotNull VirtualFile> consumer);

  /**
   * Null when the module name resolves to no file.
   */
  @Nullable VirtualFile resolveFile(@NotNull String moduleName, @NotNull VirtualFile containingFile);
}
