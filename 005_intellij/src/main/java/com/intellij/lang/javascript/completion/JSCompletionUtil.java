package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

/** Completion helpers of JavaScript: the number of items offered at most, and their priorities. */
public final class JSCompletionUtil {
  /** The number of items a completion offers at most. */
  public static final int COMPLETION_LIMIT = 500;

  private JSCompletionUtil() {
  }

  public static int getCompletionLimit() {
    return COMPLETION_LIMIT;
  }

  /** More items than the limit: the list is cut off, so it is computed again once the prefix narrows it. */
  public static void handleOverflow(@NotNull CompletionResultSet resultSet) {
    // Items beyond the limit were dropped, so any prefix change can bring up some of them;
    // filtering the cut list alone would miss them.
    resultSet.restartCompletionOnAnyPrefixChange();
  }

  public static double getLookupElementPriority(@NotNull LookupElement element) {
    // An item without a priority ranks as 0, level with LOWEST_PRIORITY.
    return element instanceof PrioritizedLookupElement<?> prioritized ? prioritized.getPriority() : 0;
  }

  /**
   * Wraps the item; the priority is the enum's value, 0 or 50.
   */
  public static @NotNull LookupElement withJSLookupPriority(@NotNull LookupElement element, @NotNull JSLookupPriority priority) {
    return PrioritizedLookupElement.withPriority(element, priority.getPriorityValue());
  }
}
