// Stand-in for the JavaScript plugin's type named by a (qualified) name, such as `Foo` or `JSX.Element`.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.types.evaluable.JSTypeWithDeclarations
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.lang.javascript.psi.JSType
import com.intellij.psi.util.descendants

open class JSNamedType(val name: String, source: JSTypeSource, val context: JSContext) : JSTypeImpl(source), JSTypeWithDeclarations {
  override fun getTypeText(): String = name

  /** The declarations of the name visible from its source's file: in that file, and in the typings of the packages
   *  (`node_modules/@types/<package>/index.d.ts`) up from it, such as a `declare global { namespace JSX {...} }`. */
  override val declarations: Collection<PsiElement>
    get() {
      val file = source.sourceElement?.containingFile ?: return emptyList()
      val typings = generateSequence(file.virtualFile.parent) { it.parent }.mapNotNull { it.findFileByRelativePath("node_modules/@types") }
        .flatMap { it.children.asSequence() }.mapNotNull { it.findChild("index.d.ts") }.mapNotNull { PsiManager.getInstance(file.project).findFile(it) }
      return (sequenceOf(file) + typings).flatMap { it.descendants() }.filter { it is JSNamedElement && it.name == name }.toList()
    }

  companion object {
    @JvmStatic
    fun isNamedTypeWithName(type: JSType?, name: String): Boolean = type is JSNamedType && type.name == name
  }
}
