package com.intellij.lang.javascript.buildTools.npm;

import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Function;

/**
 * Helpers for package.json files.
 */
public final class PackageJsonUtil {
  public static final String FILE_NAME = "package.json";

  private PackageJsonUtil() {}

  public static boolean isPackageJsonFile(@NotNull VirtualFile file) {
    // A directory named package.json doesn't count.
    return !file.isDirectory() && FILE_NAME.equals(file.getName());
  }

  /** The package.json directly in [dir]; null if there is none. */
  public static @Nullable VirtualFile findChildPackageJsonFile(@Nullable VirtualFile dir) {
    VirtualFile child = dir == null ? null : dir.findChild(FILE_NAME);
    // findChild can return a folder of that name, which gives null here.
    return child != null && isPackageJsonFile(child) ? child : null;
  }

  /** The first non-null answer of [processor] for the package.json files in the file's folder and the folders above. */
  public static <T> @Nullable T processUpPackageJsonFilesAndFindFirst(@NotNull Project project, @NotNull VirtualFile file,
                                                                    @NotNull Function<VirtualFile, T> processor) {
    // Starts at the file itself when it is a folder, otherwise at its folder, and ends after the
    // root, whose parent is null.
    for (VirtualFile dir = file.isDirectory() ? file : file.getParent(); dir != null; dir = dir.getParent()) {
      VirtualFile packageJson = dir.findChild(FILE_NAME);
      // A folder without package.json is passed over, and so is one whose file the processor
      // answers null for.
      T result = packageJson != null ? processor.apply(packageJson) : null;
      if (result != null) return result;
    }
    return null;
  }

  /** The binary a dependency is run by when it names none: its package name without the scope. */
  public static @NotNull String guessDefaultBinaryNameOfDependency(@NotNull NodePackage dependency) {
    String name = dependency.getName();
    // "@scope/pkg" gives "pkg"; an unscoped name has no slash, so indexOf gives -1 and the whole
    // name is kept.
    return name.substring(name.indexOf('/') + 1);
  }
}
