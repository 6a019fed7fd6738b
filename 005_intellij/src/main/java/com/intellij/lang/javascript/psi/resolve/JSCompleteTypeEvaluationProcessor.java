/*
 * Hands each evaluation result on to a delegate processor, but a result whose type is a lazy,
 * element-based type is first unwrapped by the resolver, and the delegate receives what that
 * yields instead.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import org.jetbrains.annotations.NotNull;

/** Hands the types on to another processor, a lazy type of an element first worked out by the resolver. */
public final class JSCompleteTypeEvaluationProcessor extends JSTypeEvaluationResultProcessor {
  private final @NotNull JSTypeEvaluationResultProcessor myDelegate;
  private final @NotNull JSEvaluableTypeResolver myResolver;

  public JSCompleteTypeEvaluationProcessor(@NotNull JSTypeEvaluationResultProcessor delegate, @NotNull JSEvaluableTypeResolver resolver) {
    myDelegate = delegate;
    myResolver = resolver;
  }

  @Override
  public void process(@NotNull JSEvaluationResultElement element) {
    if (element.getType() instanceof JSPsiBasedTypeOfType) {
      // Unwrapped non-strictly in the element's own context; when no concrete type comes out, the
      // returned result holds no element.
      myResolver.doUnwrapRecursively(element.getType(), false, element.getContext()).applyToProcessor(myDelegate);
    }
    else {
      myDelegate.process(element);
    }
  }
}
