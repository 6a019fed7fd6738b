// Stand-in for the host platform's list of changes under a name.
package com.intellij.openapi.vcs.changes

interface ChangeList {
  val name: String
  val changes: Collection<Change>
}
