// Stand-in for the host platform's changes of one committed revision.
package com.intellij.openapi.vcs.versionBrowser

import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.ChangeList

class CommittedChangeList(override val name: String, override val changes: Collection<Change>) : ChangeList
