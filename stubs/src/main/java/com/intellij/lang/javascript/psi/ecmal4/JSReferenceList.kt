// Stand-in for the JavaScript plugin's PSI of the names after `extends` or `implements`.
package com.intellij.lang.javascript.psi.ecmal4

import com.intellij.lang.javascript.psi.JSElement

interface JSReferenceList : JSElement {
  val members: Array<JSReferenceListMember>
}
