// Stand-in for the JavaScript plugin's module-reference helpers.
package com.intellij.lang.ecmascript6.resolve

object JSFileReferencesUtil {
  /** The extensions a module name may leave out ("./a" names a.ts or a.js). */
  @JvmField val IMPLICIT_EXTENSIONS = arrayOf(".ts", ".tsx", ".d.ts", ".js", ".jsx", ".mjs", ".cjs")
}
