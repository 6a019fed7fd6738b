package com.intellij.lang.javascript.psi.impl;

import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Function;

/** Helpers of the JavaScript PSI. */
public final class JSPsiImplUtils {
  private JSPsiImplUtils() {}

  /** Whether the modifiers hold [type]; no modifiers hold none. */
  public static boolean hasModifier(@Nullable JSAttributeList attributeList, @NotNull JSAttributeList.ModifierType type) {
    return attributeList != null && attributeList.hasModifier(type);
  }

  public static boolean hasModifier(@NotNull JSAttributeListOwner owner, @NotNull JSAttributeList.ModifierType type) {
    return hasModifier(owner.getAttributeList(), type);
  }

  /** The declaration whose name {@code identifier} is. */
  public static @Nullable JSNamedElement findElementFromNameIdentifier(@NotNull PsiElement identifier) {
    // Identity, not equality: only the parent's own name identifier counts, so any other
    // identifier under a named element gives null.
    return identifier.getParent() instanceof JSNamedElement named && named.getNameIdentifier() == identifier ? named : null;
  }

  /** The function an element resolved for a call stands for: a function, or the function a variable is initialized with. */
  public static @Nullable JSFunctionItem calculatePossibleFunction(@Nullable PsiElement element, @Nullable PsiElement place, boolean forNew) {
    if (element instanceof JSFunctionItem function) return function;
    // Only a direct function initializer counts: for `var f = g`, nothing is resolved and the
    // result is null.
    if (element instanceof JSInitializerOwner owner && owner.getInitializerOrStub() instanceof JSFunctionItem function) return function;
    return null;
  }

  /** Whether the expression names a well-known symbol, {@code Symbol.iterator}. */
  public static boolean isSymbolRef(@Nullable PsiElement expression) {
    // Only the qualifier's text is compared, so any member of Symbol matches, but `a.Symbol.x`
    // does not, as its qualifier text is `a.Symbol`.
    return expression instanceof JSReferenceExpression reference && reference.getQualifier() != null && "Symbol".equals(reference.getQualifier().getText());
  }

  /** The qualified name an assignment's value refers to ({@code Base.propTypes} of {@code A.propTypes = Base.propTypes}); null when the value is no reference. */
  public static @Nullable String getInitializerReference(@NotNull JSDefinitionExpression definition) {
    JSExpression initializer = definition.getInitializerOrStub();
    // The reference's source text is returned as written; a call such as `f()` gives null.
    return initializer instanceof JSReferenceExpression ? initializer.getText() : null;
  }

  /** A function item with no type arguments bound. */
  public static final Function<JSFunctionItem, JSFunctionWithSubstitutor> TO_FUNCTION_WITH_SUBSTITUTOR = function -> new JSFunctionWithSubstitutor(function, JSTypeSubstitutor.EMPTY);

  /** The function as a one-item collection; none for null. */
  public static final Function<JSFunctionItem, Collection<JSFunctionWithSubstitutor>> TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR =
    function -> function == null ? Collections.emptyList() : Collections.singletonList(TO_FUNCTION_WITH_SUBSTITUTOR.apply(function));

  /** The expression a shorthand arrow function returns, `x + 1` of `x => x + 1`; null for any other function. */
  public static @Nullable JSExpression getReturnedExpressionIfShorthandArrowFunction(@NotNull JSFunction function) {
    // A block-bodied arrow, `x => { return x + 1 }`, gives null even though it returns a value.
    if (!function.isShorthandArrowFunction()) return null;
    // The body comes after the parameters, so it is the last child; a last child that is no
    // expression gives null.
    PsiElement[] children = function.getChildren();
    return children.length > 0 && children[children.length - 1] instanceof JSExpression expression ? expression : null;
  }

  /** The name a property's value refers to, {@code b} of {@code a: b}; null when the value is no reference. */
  public static @Nullable String getInitializerReference(@NotNull JSProperty property) {
    return property.getValue() instanceof JSReferenceExpression reference ? reference.getText() : null;
  }

  /** The last value of a chain of assignments, {@code c} of {@code a = b = c}. */
  public static @Nullable JSExpression getRightmostInitializer(@NotNull JSFieldVariable variable) {
    JSExpression initializer = variable.getInitializerOrStub();
    // Each turn moves to the right side: for `var x = a = b = c`, `a = b = c` goes to `b = c`,
    // then to `c`.
    while (initializer instanceof JSAssignmentExpression assignment && assignment.getChildren().length > 0 &&
           assignment.getChildren()[assignment.getChildren().length - 1] instanceof JSExpression last && last != assignment) {
      initializer = last;
    }
    // An initializer that is no assignment comes back unchanged, and a variable with none gives
    // null.
    return initializer;
  }

  /** The function a JSDoc {@code @constructs} tag names for the element; the stand-in reads no tags. */
  public static @Nullable JSFunctionExpression findConstructsFunction(@NotNull PsiElement element) {
    // Always null, so every caller must handle a missing function.
    return null;
  }
}
