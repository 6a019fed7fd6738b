/*
 * Keeps the folder in the importer's node_modules that links to the package's sources, and reports
 * it as where the importer finds the package.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/** A package the importer's node_modules links to. */
public final class JSSymlinkLinkedProject extends JSLinkedProject {
  private final VirtualFile myLinkedPackage;

  public JSSymlinkLinkedProject(@NotNull VirtualFile sourceRoot, @NotNull VirtualFile linkedPackage, @NotNull String packageName) {
    super(sourceRoot, packageName);
    myLinkedPackage = linkedPackage;
  }

  @Override
  public @NotNull VirtualFile getLinkedPackageRoot() {
    // getSourceFileByLinkedFile maps a file under this folder back into the source root by its
    // relative path.
    return myLinkedPackage;
  }
}
