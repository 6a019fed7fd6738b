// Stand-in for the JavaScript plugin's choice of an overload signature; it stands here beside JSResolveResult, which it
// returns.
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class TypeScriptSignatureChooser {
  private TypeScriptSignatureChooser() {}

  /**
   * The first overload declaration of the implementation whose parameters declare every property of the argument types
   * given; an invalid result when none does.
   */
  public static @NotNull JSResolveResult getOverloadSignatureForImplementation(@NotNull PsiElement implementation,
                                                                               @NotNull List<? extends JSType> argumentTypes) {
    // Anything but a TypeScript function gets the same invalid result as no fit.
    if (!(implementation instanceof TypeScriptFunction function)) return new JSResolveResult(null);
    for (TypeScriptFunction overload : function.getOverloadDeclarations()) {
      // The implementation is skipped, so only a signature is ever chosen.
      if (overload.isOverloadImplementation()) continue;
      JSParameterListElement[] parameters = overload.getParameters();
      // An overload with fewer parameters than arguments can't fit; extra parameters are allowed
      // and go unchecked.
      if (parameters.length < argumentTypes.size()) continue;
      boolean fits = true;
      // Stops at the first argument that fails.
      for (int i = 0; i < argumentTypes.size() && fits; i++) {
        JSType parameterType = parameters[i].getJSType();
        // A parameter with no type, or none that gives a record, fits only an argument type
        // without properties.
        JSRecordType parameterRecord = parameterType != null ? parameterType.asRecordType() : null;
        // Only the argument's properties must be there: an argument {a} fits a parameter {a, b},
        // but {a, c} does not.
        for (JSRecordType.PropertySignature property : argumentTypes.get(i).asRecordType().getProperties()) {
          if (parameterRecord == null || !parameterRecord.hasProperty(property.getMemberName())) fits = false;
        }
      }
      // The first fitting overload in declaration order wins.
      if (fits) return new JSResolveResult(overload);
    }
    return new JSResolveResult(null);
  }

  /** The signatures a variable can be called with: those of the function type written for it; none when it has none. */
  public static @NotNull Collection<JSFunctionWithSubstitutor> calculatePossibleFunctionForVariable(@NotNull JSVariable variable,
                                                                                                  @Nullable PsiElement methodExpression,
                                                                                                  @Nullable Set<PsiElement> visited,
                                                                                                  boolean includeRawSignatures) {
    // Only a function type written on the variable counts, with no substitution; any other type
    // element gives an empty list.
    return variable.getTypeElement() instanceof JSFunctionItem function ? List.of(new JSFunctionWithSubstitutor(function, JSTypeSubstitutor.EMPTY)) : List.of();
  }
}
