// Stand-in for the JavaScript plugin's helpers of CommonJS modules.
package com.intellij.lang.javascript.frameworks.commonjs

import com.intellij.lang.javascript.psi.JSQualifiedName

object CommonJSUtil {
  /** Whether [name] is where a CommonJS module exports: `module.exports` or `exports`. */
  @JvmStatic
  fun isExportNamespace(name: JSQualifiedName?): Boolean = name != null && (name.qualifiedName == "module.exports" || name.qualifiedName == "exports")
}
