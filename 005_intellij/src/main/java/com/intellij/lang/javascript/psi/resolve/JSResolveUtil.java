package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

/** Helpers of JavaScript resolve. */
public final class JSResolveUtil {
  private JSResolveUtil() {}

  /** The class that the element stands in; null outside a class. */
  public static @Nullable JSClass getClassOfContext(@Nullable PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, JSClass.class);
  }
}
