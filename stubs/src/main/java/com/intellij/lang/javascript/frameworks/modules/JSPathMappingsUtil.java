// Stand-in for the JavaScript plugin's helpers of path mappings: a target's file, and the patterns a path matches.
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public final class JSPathMappingsUtil {
  private JSPathMappingsUtil() {
  }

  /** The file [path] names: itself when absolute, else below [baseUrl]. */
  public static @Nullable VirtualFile getPathRelativeBaseUrlOrSelfIfAbsolute(@NotNull VirtualFile baseUrl, @NotNull String path) {
    if (path.startsWith("/")) return LocalFileSystem.getInstance().findFileByPath(path);
    String relative = path.startsWith("./") ? path.substring(2) : path;
    return relative.isEmpty() || relative.equals(".") ? baseUrl : baseUrl.findFileByRelativePath(relative);
  }

  public static @NotNull JSModulePattern createPatternForString(@NotNull String pattern, boolean canStartWith) {
    return new JSModulePattern(pattern, canStartWith);
  }

  /** Of the patterns [path] matches, the one with the longest fixed text, with what its star stands for; null if none matches. */
  public static @Nullable Pair<JSModulePattern, String> findMaxElementByPaths(@NotNull String path, @NotNull Collection<JSModulePattern> patterns) {
    Pair<JSModulePattern, String> best = null;
    for (JSModulePattern pattern : patterns) {
      String star = pattern.match(path);
      if (star != null && (best == null || pattern.pattern().length() > best.first.pattern().length())) best = Pair.create(pattern, star);
    }
    return best;
  }
}
