package com.intellij.uml.diff

import com.intellij.openapi.vcs.AbstractVcs
import com.intellij.openapi.vcs.history.VcsFileRevision
import com.intellij.openapi.vfs.VirtualFile

/** A revision of a file's history, whose changes a diagram shows: the version control, the revision and the file. */
class UmlDiffElement(val vcs: AbstractVcs, val revision: VcsFileRevision, val initialVirtualFile: VirtualFile) {
  /**
   * Reads as file name and revision: A.kt at revision 42 shows as A.kt@42.
   */
  override fun toString(): String = "${initialVirtualFile.name}@${revision.getRevisionNumber().asString()}"
}
