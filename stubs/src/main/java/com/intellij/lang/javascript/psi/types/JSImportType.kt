// Stand-in for the JavaScript plugin's type written as `import('module').Name`: declared by the namespaces (or other
// named declarations) of that name in the module the file of its source imports.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSTypeWithDeclarations
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.psi.PsiElement
import com.intellij.psi.util.descendants

class JSImportType(val simpleText: String, source: JSTypeSource, val context: JSTypeContext) : JSTypeImpl(source), JSTypeWithDeclarations {
  override fun getTypeText(): String = simpleText
  override val declarations: Collection<PsiElement>
    get() {
      val (module, names) = Regex("import\\(['\"](.+?)['\"]\\)((?:\\.[\\w$]+)*)").matchEntire(simpleText)?.destructured ?: return emptyList()
      return names.split('.').drop(1).fold(JSFileReferencesUtil.resolveModuleReference(source.sourceElement?.containingFile, module)) { scopes, name ->
        scopes.flatMap { scope -> scope.descendants().filter { it !== scope && it is JSNamedElement && it.name == name }.toList() }
      }
    }
}
