// Stand-in for the host platform's core completion helpers: the original of an element of the file copy completion works on
// (the stand-in makes no copies: the element itself).
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public final class CompletionUtilCoreImpl {
  private CompletionUtilCoreImpl() {
  }

  public static <T extends PsiElement> @Nullable T getOriginalElement(@Nullable T element) {
    return element;
  }
}
