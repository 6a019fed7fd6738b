// Stand-in for the JavaScript plugin's PSI of a JavaScript file: the paths it imports, the pragmas its leading comments
// set, such as `@jsx h`.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiFile

interface JSFile : PsiFile, JSElement, JSModuleStatusOwner {
  /** ES6 where the file imports or exports, CommonJS where it assigns `module.exports` or `exports.x`. */
  override fun getModuleStatus(): JSModuleStatusOwner.ModuleStatus = when {
    Regex("(?m)^\\s*(import|export)\\b").containsMatchIn(text) -> JSModuleStatusOwner.ModuleStatus.ES6
    Regex("\\b(module\\.)?exports\\b").containsMatchIn(text) -> JSModuleStatusOwner.ModuleStatus.COMMONJS
    else -> JSModuleStatusOwner.ModuleStatus.NONE
  }
  override val name: String get() = virtualFile.name
  /** The module names the file's imports, re-exports and require calls name. */
  val referencedPaths: Set<String> get() = com.intellij.lang.ecmascript6.index.ES6FileIncludeProvider.getIncludedPaths(text).toSet()
  /** The pragmas of the comments the file begins with, however many and whatever lies between them. */
  val pragmaFlags: Map<String, String>
    get() = Regex("(@jsx\\w*)\\s+([\\w.\\-/@]+)").findAll(Regex("^(\\s*(//[^\\n]*|/\\*[\\s\\S]*?\\*/))*").find(text)!!.value)
      .associate { it.groupValues[1] to it.groupValues[2] }
}
