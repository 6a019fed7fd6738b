/*
 * Each element passed to process is added to one result object, made with the processor and
 * returned by getResult, so it grows across calls.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import org.jetbrains.annotations.NotNull;

/** Collects the types of evaluation results into one result. */
public class JSTypeEvaluationResultProcessor {
  private final JSTypeEvaluationResult myResult = new JSTypeEvaluationResult();

  public void process(@NotNull JSEvaluationResultElement element) {
    // An override that does not call this, as JSSimpleTypeProcessor's does not, leaves the result
    // empty.
    myResult.addResultElement(element);
  }

  public @NotNull JSTypeEvaluationResult getResult() {
    return myResult;
  }
}
