// Stand-in for the JavaScript plugin's PSI of an object literal's property: where the literal's properties are seen by name.
package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSThisExpression
import com.intellij.psi.PsiElement

object JSPropertyImpl {
  /** Whether names at [place] are looked up among the properties of the literal around it: `this.x` inside it. */
  @JvmStatic
  fun placeToProcessProperties(place: PsiElement): Boolean = place is JSReferenceExpression && place.qualifier is JSThisExpression
}
