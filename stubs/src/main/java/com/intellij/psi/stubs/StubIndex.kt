// Stand-in for the host platform's stub indexes: the stand-in builds no stubs, so its indexes hold nothing.
package com.intellij.psi.stubs

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor

class StubIndex {
  /**
   * Never calls [processor] and answers true.
   */
  fun <K, Psi : PsiElement> processElements(key: StubIndexKey<K, Psi>, value: K, project: Project, scope: GlobalSearchScope,
                                            requiredClass: Class<Psi>, processor: Processor<in Psi>): Boolean = true

  companion object {
    private val instance = StubIndex()
    @JvmStatic fun getInstance(): StubIndex = instance
  }
}
