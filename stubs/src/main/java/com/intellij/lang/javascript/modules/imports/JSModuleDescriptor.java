// Stand-in for the JavaScript plugin's description of a module an import names: the name written, the file or folder it names.
package com.intellij.lang.javascript.modules.imports;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSModuleDescriptor {
  @NotNull String getModuleName();

  @Nullable VirtualFile getModule();
}
