package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Helpers on JavaScript PSI. */
public final class JSPsiImplUtils {
  private JSPsiImplUtils() {}

  /** The qualified name an assignment's value refers to ({@code Base.propTypes} of {@code A.propTypes = Base.propTypes}); null when the value is no reference. */
  public static @Nullable String getInitializerReference(@NotNull JSDefinitionExpression definition) {
    JSExpression initializer = definition.getInitializerOrStub();
    return initializer instanceof JSReferenceExpression ? initializer.getText() : null;
  }
}
