// Stand-in for the JavaScript plugin's index of declarations by qualified name: the top-level declarations (and the
// static members of top-level classes) of the script files of the open projects, as their PSI manager parses them (as
// the host's indexer would), and those handed to it; found when their file is in the scope searched.
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.javascript.psi.JSAssignmentExpression
import com.intellij.lang.javascript.psi.JSElementBase
import com.intellij.lang.javascript.psi.JSExpressionStatement
import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class JSClassResolver private constructor() {
  enum class IncludeLocalMembersOptions { ALL, NONE }

  private val indexed = CopyOnWriteArrayList<Pair<String, JSPsiElementBase>>()

  /** Indexes [element] under [qualifiedName]. */
  fun addElement(qualifiedName: String, element: JSPsiElementBase) {
    indexed.add(qualifiedName to element)
  }

  private fun inScope(element: PsiElement, scope: GlobalSearchScope): Boolean =
    element.containingFile?.virtualFile.let { it == null || scope.contains(it) }

  /** The top-level declarations of the script files under the open projects' folders (outside `node_modules`). */
  private fun projectDeclarations(): List<Pair<String, JSPsiElementBase>> =
    ProjectManager.getInstance().openProjects.flatMap { project ->
      val files = project.basePath?.let { File(it).walkTopDown().onEnter { dir -> dir.name != "node_modules" } }.orEmpty()
      files.filter { it.isFile && it.extension in SCRIPT_EXTENSIONS }.mapNotNull { LocalFileSystem.getInstance().findFileByIoFile(it) }
        .mapNotNull { PsiManager.getInstance(project).findFile(it) }.flatMap { declarations(it) }
    }

  /**
   * Walks every open project's folders on each call; duplicates are kept.
   */
  fun findElementsByQNameIncludingImplicit(qualifiedName: String, scope: GlobalSearchScope): Collection<JSPsiElementBase> =
    (indexed + projectDeclarations()).filter { it.first == qualifiedName && inScope(it.second, scope) }.map { it.second }

  fun findElementsByQName(qualifiedName: String, scope: GlobalSearchScope, project: Project): Collection<PsiElement> =
    findElementsByQNameIncludingImplicit(qualifiedName, scope)

  /**
   * options is ignored in this stub, unlike the plugin's resolver.
   */
  fun processElementsByQNameIncludingImplicit(qualifiedName: String, scope: GlobalSearchScope, options: IncludeLocalMembersOptions,
                                              processor: Processor<in JSPsiElementBase>): Boolean =
    findElementsByQNameIncludingImplicit(qualifiedName, scope).all { processor.process(it) }

  companion object {
    private val instance = JSClassResolver()
    private val SCRIPT_EXTENSIONS = setOf("js", "jsx", "mjs", "cjs", "ts", "tsx")

    @JvmStatic
    fun getInstance(): JSClassResolver = instance

    /** The declarations at the top of [file] by qualified name: its classes (with their static members, `Gauge.propTypes`
     *  of `static propTypes = {…}`), functions and variables, exported or not, and what its assignments to a qualified
     *  name define, `Button.propTypes` of `Button.propTypes = {…}`. */
    @JvmStatic
    fun declarations(file: PsiFile): List<Pair<String, JSPsiElementBase>> = file.children.flatMap(::topLevel)

    private fun topLevel(element: PsiElement): List<Pair<String, JSPsiElementBase>> = when (element) {
      is JSClass -> element.name?.let { name -> listOf(name to element) + staticMembers(element).mapNotNull { member -> member.name?.let { "$name.$it" to member } } }.orEmpty()
      is JSElementBase -> listOfNotNull(element.name?.let { name -> (element.namespace?.let { "$it." } ?: "") + name to element })
      is JSPsiElementBase -> listOfNotNull(element.name?.let { it to element })
      is ES6ExportDefaultAssignment, is JSVarStatement, is JSExpressionStatement, is JSAssignmentExpression -> element.children.flatMap(::topLevel)
      else -> emptyList()
    }

    /** The members of [jsClass] with `static` among the modifiers before their name: its fields, `static a = 1;`, and methods. */
    private fun staticMembers(jsClass: JSClass): List<JSPsiElementBase> = jsClass.children.flatMap { member ->
      val declared = if (member is JSPsiElementBase) listOf(member) else member.children.filterIsInstance<JSField>()
      val modifiers = member.children.takeWhile { it !in declared && it !== (member as? JSPsiElementBase)?.nameIdentifier }
      if (modifiers.any { it.text == "static" }) declared else emptyList()
    }
  }
}
