// Stand-in for the Sass plugin's inspection of variables: a '$' name used that no declaration in the file gives.
package org.jetbrains.plugins.scss.inspections

import com.intellij.psi.css.inspections.invalid.CssUnresolvedCustomPropertyInspection

class SassScssUnresolvedVariableInspection : CssUnresolvedCustomPropertyInspection() {
  override val prefix: String = "$"
}
