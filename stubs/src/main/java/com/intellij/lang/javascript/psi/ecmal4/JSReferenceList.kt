// Stand-in for the JavaScript plugin's PSI of a class's `extends` or `implements` list.
package com.intellij.lang.javascript.psi.ecmal4

import com.intellij.lang.javascript.psi.JSElement

interface JSReferenceList : JSElement {
  val members: Array<JSReferenceListMember>
}
