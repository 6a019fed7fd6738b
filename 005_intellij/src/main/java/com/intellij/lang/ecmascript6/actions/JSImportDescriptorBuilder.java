package com.intellij.lang.ecmascript6.actions;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.modules.imports.JSImportExportType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** How an import names an element: by the way its module exports it. */
public final class JSImportDescriptorBuilder {
  /**
   * Static helpers only; no instances.
   */
  private JSImportDescriptorBuilder() {
  }

  /** `export default` gives a default import, another declaration a named one; a file or folder has no name to import (null). */
  public static @Nullable JSImportExportType getImportType(@NotNull PsiElement element, @NotNull PsiElement place) {
    if (element instanceof PsiFileSystemItem) return null;
    // For `export default class A` the word before the class is default and the one before that is
    // export.
    PsiElement previous = previousWord(element);
    boolean isDefault = previous != null && previous.getText().equals("default");
    // Steps back over default so export is looked for before it.
    if (isDefault) previous = previousWord(previous);
    if (previous != null && previous.getText().equals("export")) {
      return isDefault ? ES6ImportPsiUtil.ImportExportType.DEFAULT : ES6ImportPsiUtil.ImportExportType.SPECIFIER;
    }
    // An element with no export before it, even after a lone default, still gets a named import.
    return ES6ImportPsiUtil.ImportExportType.SPECIFIER;
  }

  /** A TypeScript interface imported into TypeScript is a type only: `import type`. */
  public static @NotNull ES6ImportExportDeclaration.ImportExportPrefixKind detectPrefixKind(@NotNull PsiElement element, @NotNull PsiElement place) {
    // An interface imported into JavaScript gets a plain import.
    return element instanceof TypeScriptInterface && DialectDetector.isTypeScript(place)
           ? ES6ImportExportDeclaration.ImportExportPrefixKind.TYPE
           : ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT;
  }

  private static @Nullable PsiElement previousWord(@NotNull PsiElement element) {
    // Leaves of only whitespace are passed over; any other leaf, a comment too, ends the search.
    PsiElement leaf = PsiTreeUtil.prevLeaf(element);
    while (leaf != null && leaf.getText().isBlank()) leaf = PsiTreeUtil.prevLeaf(leaf);
    return leaf;
  }
}
