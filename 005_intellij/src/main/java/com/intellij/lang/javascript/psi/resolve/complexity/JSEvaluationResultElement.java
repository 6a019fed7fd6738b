/*
 * Holds one evaluated type together with the context that produced it; both are set once in the
 * constructor and only read afterwards, so an element never changes after creation.
 */
package com.intellij.lang.javascript.psi.resolve.complexity;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import org.jetbrains.annotations.NotNull;

/** One type an evaluation gave, with the context it was evaluated in. */
public final class JSEvaluationResultElement {
  private final @NotNull JSType myType;
  private final @NotNull JSEvaluateContext myContext;

  public JSEvaluationResultElement(@NotNull JSType type, boolean strict, @NotNull JSEvaluateContext context) {
    myType = type;
    myContext = context;
  }

  public @NotNull JSType getType() {
    return myType;
  }

  public @NotNull JSEvaluateContext getContext() {
    return myContext;
  }
}
