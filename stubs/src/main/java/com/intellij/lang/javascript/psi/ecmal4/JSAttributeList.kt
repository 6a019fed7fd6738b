// Stand-in for the JavaScript plugin's PSI of a declaration's modifiers, `static`, `declare`.
package com.intellij.lang.javascript.psi.ecmal4

import com.intellij.lang.javascript.psi.JSElement

interface JSAttributeList : JSElement {
  enum class ModifierType { STATIC, DECLARE, EXPORT }

  fun hasModifier(modifier: ModifierType): Boolean
}
