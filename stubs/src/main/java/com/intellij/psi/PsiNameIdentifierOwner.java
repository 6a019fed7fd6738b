// Stand-in for the host platform's PSI element whose name stands in one of its children (the name identifier).
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface PsiNameIdentifierOwner extends PsiElement {
  @Nullable PsiElement getNameIdentifier();
}
