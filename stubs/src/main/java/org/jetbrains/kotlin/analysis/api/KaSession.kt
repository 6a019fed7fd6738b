// Stand-in for the Kotlin analysis API's session, the compiler's view of a file. It is no compiler: its only
// diagnostic is UNRESOLVED_REFERENCE, a name that the file declares nowhere and that is no keyword or common
// standard-library name (a member after '.' and a named argument are not checked).
package org.jetbrains.kotlin.analysis.api

import com.intellij.psi.PsiElement
import com.intellij.psi.util.descendants
import org.jetbrains.kotlin.analysis.api.components.KaDiagnosticCheckerFilter
import org.jetbrains.kotlin.analysis.api.diagnostics.KaDiagnosticWithPsi
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtSimpleNameExpression

class KaSession internal constructor() {
  private val known = setOf(
    "fun", "val", "var", "class", "object", "interface", "return", "if", "else", "when", "for", "while", "in", "is", "as", "do", "try",
    "catch", "finally", "throw", "import", "package", "private", "public", "internal", "protected", "override", "open", "abstract",
    "data", "sealed", "companion", "const", "suspend", "inline", "by", "this", "it", "true", "false", "null", "println", "print",
    "listOf", "mapOf", "setOf", "emptyList", "String", "Int", "Long", "Double", "Boolean", "Unit", "Any", "List", "Map", "Set",
    "require", "check", "error", "TODO", "repeat", "run", "let", "apply", "also", "with", "lazy", "maxOf", "minOf",
  )
  private val declaring = setOf("fun", "val", "var", "class", "object", "interface")

  /**
   * This stub ignores the filter and reports only unresolved names, unlike the Kotlin analysis
   * API, which collects the diagnostics of the chosen checkers.
   */
  fun KtFile.collectDiagnostics(filter: KaDiagnosticCheckerFilter): Collection<KaDiagnosticWithPsi<*>> =
    descendants().filterIsInstance<KtElement>().flatMap { it.diagnostics(filter) }.toList()

  fun KtElement.diagnostics(filter: KaDiagnosticCheckerFilter): Collection<KaDiagnosticWithPsi<*>> {
    if (this !is KtSimpleNameExpression || text in known || isDeclaration(this) || after(this, -1) == ".") return emptyList()
    if (after(this, 1) == "=" && parent?.firstChild?.text == "(") return emptyList()
    val declared = containingFile!!.descendants().any { it is KtSimpleNameExpression && it.text == text && isDeclaration(it) }
    return if (declared) emptyList() else listOf(KaDiagnosticWithPsi(this, "UNRESOLVED_REFERENCE"))
  }

  /** A name after a declaring keyword, or a parameter (a name followed by ':' in parentheses). */
  private fun isDeclaration(name: PsiElement) =
    after(name, -1) in declaring || after(name, 1) == ":" && name.parent?.firstChild?.text == "("

  /** The text of the element [steps] code elements away from [element] (back when negative). */
  private fun after(element: PsiElement, steps: Int): String? {
    val siblings = element.parent?.children.orEmpty().filter { it === element || it.text.isNotBlank() }
    return siblings.getOrNull(siblings.indexOf(element) + steps)?.text
  }
}
