// Stand-in for the Node.js plugin's search of node modules: here the scope of a package name.
package com.intellij.javascript.nodejs;

import org.jetbrains.annotations.Nullable;

public final class NodeModuleSearchUtil {
  private NodeModuleSearchUtil() {}

  /** The nearest node_modules folder that holds [file]; null when none does. */
  public static @Nullable com.intellij.openapi.vfs.VirtualFile findAncestorNodeModulesDir(com.intellij.openapi.vfs.VirtualFile file) {
    for (com.intellij.openapi.vfs.VirtualFile dir = file.getParent(); dir != null; dir = dir.getParent()) {
      if (dir.getName().equals("node_modules")) return dir;
    }
    return null;
  }

  /** "@scope" of "@scope/name"; null for an unscoped name or a scope without a name yet. */
  public static @Nullable String getScopeByPackageName(String packageName) {
    int slash = packageName.indexOf('/');
    return packageName.startsWith("@") && slash > 1 ? packageName.substring(0, slash) : null;
  }
}
