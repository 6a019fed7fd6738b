package com.intellij.react;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Names the component that a component factory call wraps, such as {@code Button} in {@code memo(Button)}. */
public final class ReactFilterProvider {
  /**
   * Only static helpers; never instantiated.
   */
  private ReactFilterProvider() {}

  /** The name of the first plain reference among the call's arguments; null when none is one. */
  public static @Nullable String resolveCallComponentName(@NotNull JSCallExpression call) {
    // With no arguments the loop is skipped and the answer is null.
    for (JSExpression argument : call.getArguments()) {
      // Qualified references are skipped, so memo(ui.Button, Button) names "Button".
      if (argument instanceof JSReferenceExpression reference && reference.getQualifier() == null) {
        return reference.getReferenceName();
      }
    }
    return null;
  }
}
