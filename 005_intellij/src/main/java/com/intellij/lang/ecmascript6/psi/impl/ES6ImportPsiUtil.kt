package com.intellij.lang.ecmascript6.psi.impl

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory
import com.intellij.psi.PsiElement

/** Helpers that edit the imports of an ES6 module. */
object ES6ImportPsiUtil {
  /** How a name is imported: in the braces, `{a as b}`. */
  enum class ImportExportType { SPECIFIER }

  /** [exportedName] of a module imported under [importedName] in the form [importType]. */
  class CreateImportExportInfo(val exportedName: String, val importedName: String, val importType: ImportExportType)

  /**
   * Adds the specifier [info] tells to the braces of [declaration], making them after its default name where it has
   * none; returns the braces, null for an import that names nothing (`import "x"`).
   */
  @JvmStatic
  fun insertImportSpecifier(declaration: ES6ImportDeclaration, info: CreateImportExportInfo): PsiElement? {
    val specifier = if (info.exportedName == info.importedName) info.exportedName else "${info.exportedName} as ${info.importedName}"
    val names = declaration.importSpecifiers.map { it.text } + specifier
    val binding = declaration.importedBindings.lastOrNull()
    val text = "import ${if (binding != null) "x, " else ""}{${names.joinToString(", ")}} from ''"
    val template = JSPsiElementFactory.createJSSourceElement(text, declaration)
    val braces = template.children.first { it.text.startsWith("{") }
    declaration.children.firstOrNull { it.text.startsWith("{") }?.let { return it.replace(braces) }
    if (binding == null) return null
    // `import a from` becomes `import a, {b} from`: the comma and space come with the braces
    var anchor: PsiElement = binding
    for (part in template.children.dropWhile { it !is ES6ImportedBinding }.drop(1).takeWhile { it !== braces } + braces) {
      anchor = declaration.addAfter(part, anchor)
    }
    return anchor
  }
}
