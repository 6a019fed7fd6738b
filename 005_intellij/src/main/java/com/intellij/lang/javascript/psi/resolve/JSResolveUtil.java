package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

/** Helpers of JavaScript resolve. */
public final class JSResolveUtil {
  private JSResolveUtil() {}

  /** The class that the element stands in; null outside a class. */
  public static @Nullable JSClass getClassOfContext(@Nullable PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, JSClass.class);
  }

  /** The type the element declares: a parameter's or field's, a class's instance type, a written type's; null for others. */
  public static @Nullable JSType getElementJSType(@Nullable PsiElement element) {
    if (element instanceof JSParameterListElement parameter) return parameter.getJSType();
    if (element instanceof JSField field) return field.getJSType();
    if (element instanceof JSClass aClass) return aClass.getJSType();
    if (element instanceof JSTypeDeclaration declaration) return declaration.getJSType();
    return null;
  }
}
