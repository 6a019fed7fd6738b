// Stand-in for the JavaScript plugin's helpers of CommonJS modules.
package com.intellij.lang.javascript.frameworks.commonjs

import com.intellij.lang.javascript.psi.JSQualifiedName

object CommonJSUtil {
  /** Whether the element is what `module.exports = ...` assigns. */
  @JvmStatic
  fun isModuleExportsAssigmentTarget(element: com.intellij.lang.javascript.psi.JSElementBase): Boolean =
    element.parent?.text?.trimStart()?.startsWith("module.exports") == true

  /** Whether [name] is where a CommonJS module exports: `module.exports` or `exports`. */
  @JvmStatic
  fun isExportNamespace(name: JSQualifiedName?): Boolean = name != null && (name.qualifiedName == "module.exports" || name.qualifiedName == "exports")
}
