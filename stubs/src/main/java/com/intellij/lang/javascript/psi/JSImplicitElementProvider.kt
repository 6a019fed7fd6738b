// Stand-in for the JavaScript plugin's PSI of an element that implies other elements.
package com.intellij.lang.javascript.psi

import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData

interface JSImplicitElementProvider : JSElement {
  val indexingData: JSElementIndexingData? get() = null
}
