// Stand-in for the host platform's search scope that hands its questions to another scope.
package com.intellij.psi.search

import com.intellij.openapi.vfs.VirtualFile

open class DelegatingGlobalSearchScope(protected val myBaseScope: GlobalSearchScope) : GlobalSearchScope() {
  override fun contains(file: VirtualFile): Boolean = myBaseScope.contains(file)
}
