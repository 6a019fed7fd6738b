package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

/** Makes the completion items of a name from what its elements give: those accepted, each element once, overloads as one, up to a limit. */
public final class JSLookupElementMerger {
  private final BiPredicate<PsiElement, JSLookupPriority> myFilter;
  private final int myLimit;
  private final boolean myMergeOverloads;

  public JSLookupElementMerger(@NotNull PsiElement place, @NotNull BiPredicate<PsiElement, JSLookupPriority> filter, int limit,
                               boolean mergeOverloads) {
    myFilter = filter;
    myLimit = limit;
    myMergeOverloads = mergeOverloads;
  }

  public @NotNull Collection<LookupElement> merge(@NotNull String name, @NotNull Collection<? extends JSLookupElementInfo> infos, boolean sort) {
    List<JSLookupElementInfo> accepted = new ArrayList<>();
    for (JSLookupElementInfo info : infos) {
      PsiElement element = info.getElement();
      // Items with no element skip the filter, which takes an element.
      if (element == null || myFilter.test(element, info.getPriority())) accepted.add(info);
    }
    List<LookupElement> result = new ArrayList<>();
    Set<Object> seen = new HashSet<>();
    for (JSLookupElementInfo info : accepted) {
      PsiElement element = info.getElement();
      // overloads of a function in one file (TypeScript signatures and their implementation) give one item
      Object key = element == null ? info.getName()
                                   : myMergeOverloads && element instanceof JSFunction ? List.of(String.valueOf(element.getContainingFile()), name) : element;
      // The limit counts items kept: a repeated key takes no room, and once the list is full later
      // infos are dropped even with new keys.
      if (result.size() < myLimit && seen.add(key)) result.add(info.toLookupElement());
    }
    // Highest priority first; List.sort is stable, so items of equal priority keep the order their
    // infos came in.
    if (sort) result.sort((a, b) -> Double.compare(JSCompletionUtil.getLookupElementPriority(b), JSCompletionUtil.getLookupElementPriority(a)));
    return result;
  }

  /** Of the overloads of a function, the implementation (the one with a body); [element] where none has one. */
  public static @NotNull PsiElement mergeOverloads(@NotNull List<PsiElement> elements, @NotNull PsiElement element) {
    // Scanned from the end, so of several functions with a body the last one wins.
    for (int i = elements.size() - 1; i >= 0; i--) {
      PsiElement candidate = elements.get(i);
      // A body is told by text alone: any '{' in the function's text counts.
      if (candidate instanceof JSFunction && candidate.getText().contains("{")) return candidate;
    }
    return element;
  }
}
