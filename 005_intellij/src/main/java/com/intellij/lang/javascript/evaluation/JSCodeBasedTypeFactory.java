package com.intellij.lang.javascript.evaluation;

import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/** Types read from code. */
public final class JSCodeBasedTypeFactory {
  /**
   * Holds only static factories and is never instantiated.
   */
  private JSCodeBasedTypeFactory() {
  }

  /** The type of [element], worked out when it is asked for. */
  public static @NotNull JSPsiBasedTypeOfType getPsiBasedType(@NotNull PsiElement element, @NotNull JSEvaluateContext context) {
    // The source keeps the element and the context's forced-TypeScript flag, nothing else of the
    // context.
    return new JSPsiBasedTypeOfType(element, new JSTypeSource(element, context.isForcedTypeScript()));
  }
}
