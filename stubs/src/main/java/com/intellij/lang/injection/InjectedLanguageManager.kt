// Stand-in for the host platform's injected-language manager: the fragments injected into hosts, as the injectors registered them.
package com.intellij.lang.injection

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiLanguageInjectionHost
import java.util.WeakHashMap

class InjectedLanguageManager private constructor() {
  private val hosts = WeakHashMap<PsiElement, PsiLanguageInjectionHost>()

  /** Records that the tree under [fragment] was injected into [host]. */
  fun registerInjection(host: PsiLanguageInjectionHost, fragment: PsiElement) {
    hosts[fragment] = host
  }

  /** The host of the injected fragment that holds [element]; null for an element of a plain file. */
  fun getInjectionHost(element: PsiElement): PsiLanguageInjectionHost? =
    generateSequence(element) { it.parent }.firstNotNullOfOrNull { hosts[it] }

  /** The element at [offset] of [file] inside a fragment injected there; null where no fragment is. */
  fun findInjectedElementAt(file: PsiFile, offset: Int): PsiElement? = hosts.entries.firstNotNullOfOrNull { (fragment, host) ->
    val range = host.textRange
    if (host.containingFile == file && offset >= range.startOffset && offset < range.endOffset) fragment.findElementAt(offset - range.startOffset) else null
  }

  /** [range] inside [element]'s injected fragment, as a range of the host file. */
  fun injectedToHost(element: PsiElement, range: TextRange): TextRange =
    getInjectionHost(element)?.let { range.shiftRight(it.textRange.startOffset) } ?: range

  companion object {
    private val instance = InjectedLanguageManager()

    /**
     * The project is ignored: one manager serves every project, unlike the platform's, a service
     * per project.
     */
    @JvmStatic
    fun getInstance(project: Project): InjectedLanguageManager = instance
  }
}
