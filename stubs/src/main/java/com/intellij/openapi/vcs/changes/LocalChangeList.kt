// Stand-in for the host platform's change list of the working copy, by its id.
package com.intellij.openapi.vcs.changes

class LocalChangeList(val id: String, override val name: String, override val changes: Collection<Change>) : ChangeList {
  override fun toString(): String = name
}
