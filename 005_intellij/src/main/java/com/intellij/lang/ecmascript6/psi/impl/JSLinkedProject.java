package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A package of the project that another one imports by its package name: its sources, and where the importer finds it. */
public abstract class JSLinkedProject {
  private final VirtualFile mySourceRoot;
  private final String myPackageName;

  protected JSLinkedProject(@NotNull VirtualFile sourceRoot, @NotNull String packageName) {
    mySourceRoot = sourceRoot;
    myPackageName = packageName;
  }

  public @NotNull VirtualFile getSourceRoot() { return mySourceRoot; }
  public @NotNull String getPackageName() { return myPackageName; }

  /** Where the importer finds the package. */
  public abstract @NotNull VirtualFile getLinkedPackageRoot();

  /** The module name of [sourceFile]: the package name, then its path in the package; null outside the package. */
  public @Nullable String getLinkedPath(@NotNull VirtualFile sourceFile) {
    // The root itself is the bare package name, not the name followed by a slash and an empty
    // path.
    if (sourceFile.equals(mySourceRoot)) return myPackageName;
    String relative = VfsUtilCore.getRelativePath(sourceFile, mySourceRoot);
    // For example, package "lib" with source root src and file src/a/b.ts gives "lib/a/b.ts"; the
    // extension stays.
    return relative == null ? null : myPackageName + "/" + relative;
  }

  /** The source file a file found where the importer finds the package stands for; null if there is none. */
  public @Nullable VirtualFile getSourceFileByLinkedFile(@NotNull VirtualFile linkedFile) {
    // A file already under the sources is its own source. Only files found elsewhere are mapped
    // back by their path under the linked root.
    if (VfsUtilCore.isAncestor(mySourceRoot, linkedFile, false)) return linkedFile;
    String relative = VfsUtilCore.getRelativePath(linkedFile, getLinkedPackageRoot());
    // Null when the sources have no file at that relative path.
    return relative == null ? null : mySourceRoot.findFileByRelativePath(relative);
  }
}
