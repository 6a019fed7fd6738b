// Stand-in for the JavaScript plugin's view of a file inside node_modules: the package folder it lies in, and the module names of its files.
package com.intellij.lang.javascript.modules;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSNodeModuleStructure {
  /** The package folder, node_modules/name or node_modules/@scope/name. */
  public final VirtualFile moduleDirectory;
  private final String myPackageName;

  private JSNodeModuleStructure(@NotNull VirtualFile moduleDirectory, @NotNull String packageName) {
    this.moduleDirectory = moduleDirectory;
    myPackageName = packageName;
  }

  /** The package [file] lies in, the nearest node_modules folder above it; null outside node_modules. */
  public static @Nullable JSNodeModuleStructure getStructure(@NotNull Project project, @NotNull VirtualFile file) {
    for (VirtualFile dir = file; dir != null && dir.getParent() != null; dir = dir.getParent()) {
      VirtualFile parent = dir.getParent();
      if (NodeModuleUtil.isNodeModules(parent) && !dir.getName().startsWith("@")) {
        return dir.equals(file) && !file.isDirectory() ? null : new JSNodeModuleStructure(dir, dir.getName());
      }
      if (parent.getName().startsWith("@") && NodeModuleUtil.isNodeModules(parent.getParent())) {
        return new JSNodeModuleStructure(dir, parent.getName() + "/" + dir.getName());
      }
    }
    return null;
  }

  /** The module name of [file] in the package: the package's name, then its path below the package folder. */
  public @NotNull String getNodeModulePath(@NotNull VirtualFile file) {
    String relative = VfsUtilCore.getRelativePath(file, moduleDirectory);
    return relative == null ? myPackageName : myPackageName + "/" + relative;
  }
}
