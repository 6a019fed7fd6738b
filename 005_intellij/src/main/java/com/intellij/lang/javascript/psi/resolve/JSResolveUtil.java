package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Helpers of JavaScript resolve. */
public final class JSResolveUtil {
  private JSResolveUtil() {}

  /** The class that the element stands in; null outside a class. */
  public static @Nullable JSClass getClassOfContext(@Nullable PsiElement element) {
    // Strict: for a class, the class around it, not the class itself; a null element gives null.
    return PsiTreeUtil.getParentOfType(element, JSClass.class);
  }

  public static @Nullable JSType getExpressionJSType(@Nullable JSExpression expression) {
    return getExpressionJSType(expression, false);
  }

  /** The type of an expression: a literal's, or that of what a reference resolves to; null where it is not known. */
  public static @Nullable JSType getExpressionJSType(@Nullable JSExpression expression, boolean forceStrict) {
    if (expression instanceof JSLiteralExpression literal) {
      String text = literal.getText();
      // The source is made before the literal's kind is known, and a literal that fits no kind
      // drops it.
      JSTypeSource source = JSTypeSourceFactory.createTypeSource(literal, true);
      if (literal.isQuotedLiteral()) return new JSStringType(source);
      if ("true".equals(text) || "false".equals(text)) return new JSBooleanType(source);
      // An optional minus, a digit, then digits, '_', '.', 'e' or 'E': `-1`, `1_000` and `2.5e3`
      // are numbers, while `0x1F` and `.5` give null.
      return text.matches("-?[0-9][0-9_.eE]*") ? new JSNumberType(source) : null;
    }
    if (expression instanceof JSReferenceExpression reference) {
      ResolveResult[] results = reference.multiResolve(false);
      // Only an unambiguous reference: no candidate or several give null, and the single result's
      // fit is not checked.
      return results.length == 1 ? getElementJSType(results[0].getElement()) : null;
    }
    return null;
  }

  /** The type the element declares: a parameter's or field's, a class's instance type, a written type's; null for others. */
  public static @Nullable JSType getElementJSType(@Nullable PsiElement element) {
    if (element instanceof JSParameterListElement parameter) return parameter.getJSType();
    if (element instanceof JSField field) return field.getJSType();
    if (element instanceof JSClass aClass) return aClass.getJSType();
    if (element instanceof JSTypeDeclaration declaration) return declaration.getJSType();
    return null;
  }

  /** The element a file stands in when it is embedded in another (injected code); null for a file of its own. */
  public static @Nullable PsiElement getContext(@Nullable PsiFile file) {
    return file != null ? file.getContext() : null;
  }

  /** The elements of the valid results. */
  public static @NotNull List<PsiElement> getValidResults(ResolveResult @NotNull [] results) {
    return JSResolveResult.toElements(results, true);
  }

  /** Whether the function is a class's constructor. */
  public static boolean isConstructorFunction(@NotNull PsiElement element) {
    return element instanceof JSFunction function && function.isConstructor();
  }

  /** Whether the reference stands in a type, {@code T} of {@code let x: T}. */
  public static boolean isExprInTypeContext(@NotNull JSReferenceExpression expression) {
    return PsiTreeUtil.getParentOfType(expression, JSTypeDeclaration.class) != null;
  }

  /** The elements named {@code name} that {@code scope} declares. */
  public static @NotNull Collection<JSElement> findNamedElementsInScope(@NotNull String name, @NotNull PsiElement scope) {
    List<JSElement> result = new ArrayList<>();
    processDeclarationsInScope(scope, element -> {
      // The name matches by exact, case-sensitive text. The processor always returns true, so
      // every child is visited.
      if (element instanceof JSElement named && name.equals(named.getName())) result.add(named);
      return true;
    }, ResolveState.initial(), null, scope);
    return result;
  }

  /** Shows {@code processor} the named elements {@code scope} declares, not those declared inside them; false when it stopped. */
  public static boolean processDeclarationsInScope(@NotNull PsiElement scope, @NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                                   @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    for (PsiElement child : scope.getChildren()) {
      // A named child goes to the processor and its own children are not searched; any other child
      // is searched through. The first false ends the whole walk.
      if (child instanceof JSNamedElement ? !processor.execute(child) : !processDeclarationsInScope(child, processor, state, lastParent, place)) {
        return false;
      }
    }
    return true;
  }

  /** What a file exports: the declarations named in its export statements and those marked `export`. */
  public static @NotNull Collection<PsiElement> getExportedElements(@NotNull JSFile file) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child : file.getChildren()) {
      // A statement counts by its text beginning with "export"; only its direct named children are
      // taken, not nested ones.
      if (child.getText().startsWith("export")) {
        for (PsiElement part : child.getChildren()) if (part instanceof JSNamedElement) result.add(part);
      }
    }
    return result;
  }
}
