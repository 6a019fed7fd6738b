// Stand-in for the host platform's project scopes: their names.
package com.intellij.psi.search

object ProjectScope {
  @JvmStatic
  fun getProjectFilesScopeName(): String = "Project Files"
}
