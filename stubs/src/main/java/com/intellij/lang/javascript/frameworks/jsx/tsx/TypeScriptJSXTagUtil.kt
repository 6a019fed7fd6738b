// Stand-in for the JavaScript plugin's resolve of intrinsic JSX tags (`<div>`) in `JSX.IntrinsicElements`; the
// stand-in loads no typings, so it finds none.
package com.intellij.lang.javascript.frameworks.jsx.tsx

import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.psi.xml.XmlTag

object TypeScriptJSXTagUtil {
  @JvmStatic
  fun resolveTag(tag: XmlTag): JSRecordType.PropertySignature? = null
}
