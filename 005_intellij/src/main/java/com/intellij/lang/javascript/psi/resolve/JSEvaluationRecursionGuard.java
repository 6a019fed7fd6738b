/*
 * Provides one shared recursion guard whose keys tell evaluations apart by element, evaluation
 * context and evaluation kind, so the same element under another context counts as a separate
 * computation.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/** The guard of type evaluations, keyed by the element, the context and the kind of evaluation. */
public final class JSEvaluationRecursionGuard extends JSComplexityAwareRecursionGuard<JSEvaluationRecursionGuard.JSEvaluationKey> {
  private static final JSEvaluationRecursionGuard GUARD = new JSEvaluationRecursionGuard();

  public static @NotNull JSEvaluationRecursionGuard getGuard() {
    return GUARD;
  }

  public static final class JSEvaluationKey {
    public final @NotNull PsiElement myElement;
    public final @NotNull JSEvaluateContext myContext;
    private final @NotNull Class<?> myKind;

    public JSEvaluationKey(@NotNull PsiElement element, @NotNull JSEvaluateContext context, @NotNull Class<?> kind) {
      myElement = element;
      myContext = context;
      myKind = kind;
    }

    @Override
    public boolean equals(Object o) {
      // Elements and kinds are compared by identity and the context by value, so two equal but
      // distinct elements give different keys.
      return o instanceof JSEvaluationKey key && myElement == key.myElement && myContext.equals(key.myContext) && myKind == key.myKind;
    }

    @Override
    public int hashCode() {
      // The element's identity hash matches the identity test in equals.
      return Objects.hash(System.identityHashCode(myElement), myContext, myKind);
    }
  }
}
