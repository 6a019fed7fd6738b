/*
 * Replaces a lazy type with the type read from the element it wraps, repeating while that read
 * gives another lazy type, and wraps the final type in a result.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/** Works out lazy types: the type of an element read from its code (an expression's, or the type it declares). */
public final class JSEvaluableTypeResolver {
  /**
   * The resolver keeps no state, so this one instance serves every caller.
   */
  public static final JSEvaluableTypeResolver FOR_CACHING = new JSEvaluableTypeResolver();

  public @NotNull JSTypeEvaluationResult doUnwrapRecursively(@NotNull JSType type, boolean strict, @NotNull JSEvaluateContext context) {
    JSTypeEvaluationResult result = new JSTypeEvaluationResult();
    JSType unwrapped = type;
    while (unwrapped instanceof JSPsiBasedTypeOfType lazy) {
      PsiElement element = lazy.getElement();
      // Expressions are typed with the strict flag; any other element gets the type it declares,
      // where strict plays no part.
      unwrapped = element instanceof JSExpression expression ? JSResolveUtil.getExpressionJSType(expression, strict)
                                                             : JSResolveUtil.getElementJSType(element);
    }
    // A null type leaves the result empty.
    if (unwrapped != null) result.addResultElement(new JSEvaluationResultElement(unwrapped, strict, context));
    return result;
  }
}
