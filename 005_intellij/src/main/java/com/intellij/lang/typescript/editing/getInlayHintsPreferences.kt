package com.intellij.lang.typescript.editing

import com.intellij.ide.util.PropertiesComponent
import com.intellij.lang.typescript.compiler.InlayHintsPreferences

/** The TypeScript inlay hints the user turned on (settings "typescript.inlay.<kind>"; parameter names of literals by default). */
fun getInlayHintsPreferences(): InlayHintsPreferences {
  val properties = PropertiesComponent.getInstance()
  fun enabled(kind: String, default: Boolean = false) = properties.getBoolean("typescript.inlay.$kind", default)
  // The argument order follows the InlayHintsPreferences constructor. Only literal parameter names
  // are on by default, and the rest are off.
  return InlayHintsPreferences(enabled("literalParameterName", true), enabled("nonLiteralParameterName"), enabled("functionParameterType"),
                               enabled("variableType"), enabled("functionLikeReturnType"), enabled("enumMemberValue"))
}
