// Stand-in for the host platform's data keys of version control.
package com.intellij.openapi.vcs

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.vcs.changes.ChangeList
import com.intellij.openapi.vcs.history.VcsFileRevision

object VcsDataKeys {
  @JvmField val VCS_FILE_REVISIONS: DataKey<Array<VcsFileRevision>> = DataKey.create("VCS_FILE_REVISIONS")
  @JvmField val CHANGE_LISTS: DataKey<Array<ChangeList>> = DataKey.create("vcs.ChangeList")
}
