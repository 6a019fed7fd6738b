// Stand-in for the JavaScript plugin's inspection of unused imports: its id.
package com.intellij.lang.javascript.inspections

object ES6UnusedImportsInspection {
  const val SHORT_NAME: String = "ES6UnusedImports"
}
