/*
 * Decides whether a module gives access to an element and, if it does, builds the single import
 * descriptor for it. The public entry points both lead to resolve, which asks exports. exports
 * answers from the element's own file, or by scanning the module text with a regex for re-exports
 * and following each `from` path recursively.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ecmascript6.actions.JSImportDescriptorBuilder;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.modules.imports.JSImportExportType;
import com.intellij.lang.javascript.modules.imports.JSImportedElementDescriptor;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Where a module gives access to an element: its own file, or a file that re-exports it (`export * from`, `export {a} from`). */
public final class ES6CreateImportUtil {
  /**
   * Group 2 holds the names inside the braces and is null for `export *`; group 3 is the quoted
   * path, e.g. `export {a, b} from "./m"` gives "a, b" and "./m".
   */
  private static final Pattern RE_EXPORT = Pattern.compile("export\\s*(\\*|\\{([^}]*)})\\s*from\\s*['\"]([^'\"]+)['\"]");

  private ES6CreateImportUtil() {
  }

  /** The package a typings package stands for: "@types/node" gives "node", "@types/babel__core" gives "@babel/core". */
  public static @NotNull String convertAtTypesToOriginalName(@NotNull String name) {
    // Names outside @types come back unchanged, e.g. "react".
    if (!name.startsWith("@types/")) return name;
    String rest = name.substring("@types/".length());
    // Each "__" becomes "/", and only then is "@" added; a rest with no "__", such as "node",
    // stays unscoped.
    return rest.contains("__") ? "@" + rest.replace("__", "/") : rest;
  }

  /** How [file] gives [element] to [place]: one import if the file declares or re-exports it, none otherwise. */
  public static @NotNull Collection<JSImportedElementDescriptor> resolveSymbolInFile(@NotNull Project project, @NotNull VirtualFile file,
                                                                                  @NotNull PsiElement element, @NotNull PsiElement place,
                                                                                  boolean withName) {
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    // A file PsiManager can't find gives an empty list, the same answer as a module that doesn't
    // export the element.
    return psiFile == null ? Collections.emptyList() : resolve(element, place, psiFile, withName);
  }

  /** How the module [module] gives [element] to [place]. */
  public static @NotNull Collection<JSImportedElementDescriptor> resolveSymbolInModule(@NotNull PsiElement element, @NotNull PsiElement place,
                                                                                    @NotNull JSFile module) {
    // A module is always asked for a named descriptor.
    return resolve(element, place, module, true);
  }

  private static Collection<JSImportedElementDescriptor> resolve(PsiElement element, PsiElement place, PsiFile module, boolean withName) {
    // The type is null for a file or folder element, which has no name to import.
    JSImportExportType type = JSImportDescriptorBuilder.getImportType(element, place);
    // Each call starts with a fresh visited set; a default export is looked for only in the
    // element's own file and through named re-exports.
    if (!exports(module, element, type == ES6ImportPsiUtil.ImportExportType.DEFAULT, new HashSet<>())) return Collections.emptyList();
    // Without a name, or with a null type, the answer is the bare `import "m"` descriptor.
    if (!withName || type == null) return Collections.singletonList(ES6ImportPsiUtil.BARE_INFO);
    // The imported name is left null, so the local name equals the exported one.
    return Collections.singletonList(new ES6ImportPsiUtil.CreateImportExportInfo(ES6ImportPsiUtil.getExportedElementName(element), null, type,
                                                                                 JSImportDescriptorBuilder.detectPrefixKind(element, place)));
  }

  /** `export *` passes on every name but the default one. */
  private static boolean exports(@NotNull PsiFile module, @NotNull PsiElement element, boolean isDefault, @NotNull Set<VirtualFile> visited) {
    PsiFile elementFile = element.getContainingFile();
    // Files are compared by virtual file, so the module that declares the element answers true at
    // once.
    if (elementFile != null && module.getVirtualFile() != null && module.getVirtualFile().equals(elementFile.getVirtualFile())) return true;
    // A module reached a second time answers false, which ends cycles such as a re-exporting b and
    // b re-exporting a.
    if (!visited.add(module.getVirtualFile())) return false;
    String name = ES6ImportPsiUtil.getExportedElementName(element);
    // The whole file text is scanned, read with no length limit.
    Matcher matcher = RE_EXPORT.matcher(VfsUtilCore.loadText(module.getVirtualFile(), Integer.MAX_VALUE));
    while (matcher.find()) {
      boolean named = matcher.group(2) != null;
      // `export *` is skipped when looking for a default export.
      if (!named && isDefault) continue;
      // A named list counts only if it holds the name after trimming, e.g. `{ a , b }` gives "a"
      // and "b"; an element without a name never passes.
      if (named && (name == null || !StringUtil.split(matcher.group(2), ",").stream().map(String::trim).toList().contains(name))) continue;
      for (PsiElement target : JSFileReferencesUtil.resolveModuleReference(module, matcher.group(3))) {
        // Targets are checked depth first; a target that isn't a file is skipped.
        if (target instanceof PsiFile targetFile && exports(targetFile, element, isDefault, visited)) return true;
      }
    }
    // No re-export in this module led to the element's file.
    return false;
  }
}
