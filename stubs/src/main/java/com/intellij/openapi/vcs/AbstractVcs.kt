// Stand-in for the host platform's version control system of a project: its name, and the changes of a revision
// where it can tell them.
package com.intellij.openapi.vcs

import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.history.VcsRevisionNumber
import com.intellij.openapi.vcs.versionBrowser.CommittedChangeList
import com.intellij.openapi.vfs.VirtualFile

abstract class AbstractVcs(val project: Project, private val name: String) {
  fun getName(): String = name

  /** What tells the changes of committed revisions; null for a system that can't. */
  open fun getCommittedChangesProvider(): Any? = null

  /** The changes of [revision] of the files under [file]. */
  open fun loadRevisions(file: VirtualFile, revision: VcsRevisionNumber): CommittedChangeList? = null
}
