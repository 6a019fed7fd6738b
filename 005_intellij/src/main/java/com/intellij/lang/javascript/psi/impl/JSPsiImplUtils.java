package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.psi.PsiElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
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

  /** The function an element resolved for a call stands for: a function, or the function a variable is initialized with. */
  public static @Nullable JSFunctionItem calculatePossibleFunction(@Nullable PsiElement element, @Nullable PsiElement place, boolean forNew) {
    if (element instanceof JSFunctionItem function) return function;
    if (element instanceof JSInitializerOwner owner && owner.getInitializerOrStub() instanceof JSFunctionItem function) return function;
    return null;
  }

  /** Whether the expression names a well-known symbol, {@code Symbol.iterator}. */
  public static boolean isSymbolRef(@Nullable PsiElement expression) {
    return expression instanceof JSReferenceExpression reference && reference.getQualifier() != null && "Symbol".equals(reference.getQualifier().getText());
  }

  /** The qualified name an assignment's value refers to ({@code Base.propTypes} of {@code A.propTypes = Base.propTypes}); null when the value is no reference. */
  public static @Nullable String getInitializerReference(@NotNull JSDefinitionExpression definition) {
    JSExpression initializer = definition.getInitializerOrStub();
    return initializer instanceof JSReferenceExpression ? initializer.getText() : null;
  }
}
