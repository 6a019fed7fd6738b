// Stand-in for the JavaScript plugin's Jasmine-style test structure (describe/it/test): the paths of its suites and tests.
package com.intellij.javascript.testFramework.jasmine

import com.intellij.javascript.testFramework.AbstractTestFileStructure
import com.intellij.lang.javascript.psi.JSFile

class JasmineFileStructure(jsFile: JSFile, private val paths: List<List<String>>) : AbstractTestFileStructure(jsFile) {
  override fun isEmpty(): Boolean = paths.isEmpty()

  /** Each suite's and test's names from the outermost suite, joined by [separator]. */
  fun collectElementPaths(separator: String): List<String> = paths.map { it.joinToString(separator) }
}
