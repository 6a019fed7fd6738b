// Stand-in for the JavaScript plugin's function or function signature: its parameters and return type.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.types.structure.JSTypeStructure;

public interface JSFunctionItem extends JSQualifiedNamedElement {
  /**
   * Empty here; the plugin's functions return their declared parameters.
   */
  default JSParameterItem[] getParameters() { return new JSParameterItem[0]; }

  /** The parameters as variables of the body. */
  default JSParameterItem[] getParameterVariables() { return getParameters(); }

  /** The type the function returns; null where it is not known. */
  default JSType getReturnType() { return null; }

  default JSTypeStructure getReturnTypeStructure() { return getReturnType(); }

  /** A getter, `get name() {...}`. */
  default boolean isGetProperty() { return false; }

  /** A setter, `set name(v) {...}`. */
  default boolean isSetProperty() { return false; }

  /** Whether the body reads `arguments`. */
  default boolean isReferencesArguments() { return false; }

  /** Whether it is marked `override`. */
  default boolean isOverride() { return false; }
}
