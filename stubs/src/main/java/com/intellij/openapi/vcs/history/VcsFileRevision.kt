// Stand-in for the host platform's revision of a file in its history.
package com.intellij.openapi.vcs.history

fun interface VcsFileRevision {
  fun getRevisionNumber(): VcsRevisionNumber
}
