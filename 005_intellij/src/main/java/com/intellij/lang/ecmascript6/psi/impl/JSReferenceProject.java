package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/** A package the importer's package manager resolves to its sources directly (Yarn Plug'n'Play). */
public final class JSReferenceProject extends JSLinkedProject {
  public JSReferenceProject(@NotNull VirtualFile sourceRoot, @NotNull String packageName) {
    super(sourceRoot, packageName);
  }

  @Override
  public @NotNull VirtualFile getLinkedPackageRoot() {
    // The importer reaches the sources themselves, so linked files map back to themselves
    // unchanged.
    return getSourceRoot();
  }
}
