/*
 * Gathers evaluation result elements in an ArrayList as they are added, then hands them to a
 * processor in that same order.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluationResultProcessor;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** The types an evaluation gave, in order. */
public final class JSTypeEvaluationResult {
  private final List<JSEvaluationResultElement> myElements = new ArrayList<>();

  public void addResultElement(@NotNull JSEvaluationResultElement element) {
    myElements.add(element);
  }

  /** Hands each type to [processor]. */
  public void applyToProcessor(@NotNull JSTypeEvaluationResultProcessor processor) {
    // Duplicates are kept and processed once for each time they were added, and an empty result
    // never calls the processor.
    myElements.forEach(processor::process);
  }
}
