// Stand-in for the JavaScript plugin's structure of the suites and tests a file declares.
package com.intellij.javascript.testFramework

import com.intellij.lang.javascript.psi.JSFile

abstract class AbstractTestFileStructure(val jsFile: JSFile) {
  abstract fun isEmpty(): Boolean
}
