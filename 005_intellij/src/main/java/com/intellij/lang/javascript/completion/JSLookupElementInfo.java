package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What a completion item is made from: an element (or only a name), and how it becomes the item. */
public interface JSLookupElementInfo {
  /**
   * Null for an item made from a name only; the name then tells such items apart.
   */
  @Nullable PsiElement getElement();

  @NotNull String getName();

  @NotNull JSLookupPriority getPriority();

  /**
   * Builds a new item on each call.
   */
  LookupElement toLookupElement();
}
