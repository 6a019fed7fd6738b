package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Helpers of the JavaScript PSI. */
public final class JSPsiImplUtils {
  private JSPsiImplUtils() {}

  /** Whether the modifiers hold [type]; no modifiers hold none. */
  public static boolean hasModifier(@Nullable JSAttributeList attributeList, @NotNull JSAttributeList.ModifierType type) {
    return attributeList != null && attributeList.hasModifier(type);
  }
}
