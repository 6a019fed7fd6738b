// Stand-in for the host platform's revision number of a version control.
package com.intellij.openapi.vcs.history

fun interface VcsRevisionNumber {
  fun asString(): String
}
