// Stand-in for the JavaScript plugin's candidate of an import: a name, the element it names, its icon.
package com.intellij.lang.javascript.modules.imports;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface JSImportCandidate {
  @NotNull String getName();

  @Nullable PsiElement getElement();

  default @Nullable Icon getIcon(int flags) {
    return null;
  }
}
