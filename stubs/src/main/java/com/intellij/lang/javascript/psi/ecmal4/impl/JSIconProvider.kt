// Stand-in for the JavaScript plugin's icons of classes and interfaces of a language.
package com.intellij.lang.javascript.psi.ecmal4.impl

import com.intellij.icons.AllIcons
import com.intellij.psi.PsiElement
import javax.swing.Icon

open class JSIconProvider {
  open val classIcon: Icon get() = AllIcons.Nodes.Class
  open val interfaceIcon: Icon get() = AllIcons.Nodes.Interface

  companion object {
    private val DEFAULT = JSIconProvider()

    /** The icons for the language of [element]; the stand-in knows one set for all. */
    @JvmStatic
    fun getForLanguage(element: PsiElement?): JSIconProvider = DEFAULT
  }
}
