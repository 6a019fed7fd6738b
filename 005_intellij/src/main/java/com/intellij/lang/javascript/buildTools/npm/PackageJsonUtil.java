package com.intellij.lang.javascript.buildTools.npm;

import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers for package.json files.
 */
public final class PackageJsonUtil {
  public static final String FILE_NAME = "package.json";

  private PackageJsonUtil() {}

  public static boolean isPackageJsonFile(@NotNull VirtualFile file) {
    return !file.isDirectory() && FILE_NAME.equals(file.getName());
  }

  /** The binary a dependency is run by when it names none: its package name without the scope. */
  public static @NotNull String guessDefaultBinaryNameOfDependency(@NotNull NodePackage dependency) {
    String name = dependency.getName();
    return name.substring(name.indexOf('/') + 1);
  }
}
