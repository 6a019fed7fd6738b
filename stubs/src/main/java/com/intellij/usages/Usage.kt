// Stand-in for the host platform's usage found by find-usages: here only its text as the usage view shows it.
package com.intellij.usages

interface Usage {
  val plainText: String
}
