// Stand-in for the JavaScript plugin's module name of an import: the name as written, the file or folder it names, the file it resolves to.
package com.intellij.lang.javascript.modules;

import com.intellij.lang.javascript.modules.imports.JSModuleDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSModuleNameInfo implements JSModuleDescriptor {
  /** How a module name keeps the extension of the file it names. */
  public enum ExtensionSettings {
    /** The name as given. */
    EXACT,
    /** A known extension is left out, as module resolution adds it back. */
    IMPLICIT
  }

  private final String myModuleName;
  private final VirtualFile myModule;
  private final VirtualFile myResolvedFile;

  public JSModuleNameInfo(@NotNull String moduleName, @Nullable VirtualFile module, @Nullable VirtualFile resolvedFile) {
    myModuleName = moduleName;
    myModule = module;
    myResolvedFile = resolvedFile;
  }

  @Override public @NotNull String getModuleName() { return myModuleName; }
  @Override public @Nullable VirtualFile getModule() { return myModule; }
  public @Nullable VirtualFile getResolvedFile() { return myResolvedFile; }

  @Override
  public String toString() {
    return myModuleName;
  }
}
