// Stand-in for the host platform's completion item with a priority: a higher one sorts first.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class PrioritizedLookupElement<T extends LookupElement> extends LookupElement {
  private final T myDelegate;
  private final double myPriority;

  private PrioritizedLookupElement(@NotNull T delegate, double priority) {
    myDelegate = delegate;
    myPriority = priority;
  }

  /**
   * Replaces the priority of an element that is itself prioritized. Unlike the platform's class,
   * this stub has no grouping or explicit proximity to carry over, and it unwraps only an element
   * that is directly a prioritized one.
   */
  public static @NotNull LookupElement withPriority(@NotNull LookupElement element, double priority) {
    LookupElement delegate = element instanceof PrioritizedLookupElement<?> prioritized ? prioritized.getDelegate() : element;
    return new PrioritizedLookupElement<>(delegate, priority);
  }

  public @NotNull T getDelegate() { return myDelegate; }
  public double getPriority() { return myPriority; }
  @Override public @NotNull String getLookupString() { return myDelegate.getLookupString(); }
  @Override public PsiElement getPsiElement() { return myDelegate.getPsiElement(); }
  @Override public @NotNull Object getObject() { return myDelegate.getObject(); }
  @Override public void handleInsert(@NotNull InsertionContext context) { myDelegate.handleInsert(context); }
}
