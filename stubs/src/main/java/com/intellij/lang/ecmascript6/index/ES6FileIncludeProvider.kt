// Stand-in for the JavaScript plugin's include provider of ES modules: the module names a file's imports, re-exports
// and require calls name, as the include index keeps them.
package com.intellij.lang.ecmascript6.index

object ES6FileIncludeProvider {
  private val INCLUDE = Regex("""(?:\bfrom|\bimport|\brequire\s*\()\s*['"]([^'"]+)['"]""")

  /** The module names [text] includes, in order. */
  @JvmStatic
  fun getIncludedPaths(text: CharSequence): List<String> = INCLUDE.findAll(text).map { it.groupValues[1] }.toList()

  /** The module name without its query or fragment (`./a?raw` names `./a`). */
  @JvmStatic
  fun preProcessPath(path: String): String = path.substringBefore('?').substringBefore('#')
}
