// Stand-in for the JavaScript plugin's type of an expression or declaration, known by its text.
package com.intellij.lang.javascript.psi

interface JSType {
  val typeText: String
}
