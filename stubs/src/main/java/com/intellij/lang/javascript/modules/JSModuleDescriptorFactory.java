// Stand-in for the JavaScript plugin's maker of module names: the path given, its extension left out or kept as the settings say.
package com.intellij.lang.javascript.modules;

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.modules.imports.JSModuleDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class JSModuleDescriptorFactory {
  private JSModuleDescriptorFactory() {
  }

  /** [extensions] are tried in order; the first that ends a file's path is left out under IMPLICIT settings. */
  public static @NotNull JSModuleDescriptor createModuleDescriptor(@NotNull String path, @NotNull VirtualFile moduleFileOrDirectory,
                                                                   @NotNull VirtualFile resolvedModuleFile, @NotNull PsiElement place,
                                                                   String @NotNull [] extensions,
                                                                   @NotNull JSModuleNameInfo.ExtensionSettings settings) {
    String name = path;
    String extension = JSFileReferencesUtil.findExtension(name, extensions);
    if (settings == JSModuleNameInfo.ExtensionSettings.IMPLICIT && !moduleFileOrDirectory.isDirectory() && extension != null &&
        name.length() > extension.length()) {
      name = name.substring(0, name.length() - extension.length());
    }
    return new JSModuleNameInfo(name, moduleFileOrDirectory, resolvedModuleFile);
  }

  /** Whether a folder may stand for a file of [extension] in an import of [place]: not in an ES module of Node (.mjs, .mts). */
  public static boolean isDirectoryImportAvailable(@NotNull PsiElement place, @NotNull String extension) {
    String name = place.getContainingFile() == null ? "" : place.getContainingFile().getName();
    return !name.endsWith(".mjs") && !name.endsWith(".mts");
  }
}
