// Stand-in for the host platform's indexing state of a project; this host builds no indexes, so a project is never dumb.
package com.intellij.openapi.project

object DumbService {
  @JvmStatic
  fun isDumb(project: Project): Boolean = false
}
