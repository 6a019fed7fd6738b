// Stand-in for the JavaScript plugin's index of the names ES modules export: the functions and classes that the
// project's script files (node_modules left out) declare with or after `export`, read by the stand-in parser.
package com.intellij.lang.javascript.modules.imports.providers

import com.intellij.lang.ecmascript6.actions.JSImportDescriptorBuilder
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.javascript.modules.JSImportPlaceInfo
import com.intellij.lang.javascript.modules.imports.JSImportCandidate
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.typescript.TypeScriptParserDefinition
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.SingleRootFileViewProvider
import com.intellij.psi.SyntaxTraverser
import java.util.function.Consumer

/**
 * Offers the named, exported functions and classes of the project's scripts as import candidates.
 * The map is built once per provider, on first use, and both collectNames and processCandidates
 * read it.
 */
class JSExportedNamesCandidatesProvider(private val info: JSImportPlaceInfo) : JSImportCandidatesProvider {
  /**
   * A new provider is made for each JSImportPlaceInfo, so each provider runs its own scan.
   */
  class Factory : JSImportCandidatesProvider.CandidatesFactory {
    override fun createProvider(info: JSImportPlaceInfo): JSImportCandidatesProvider = JSExportedNamesCandidatesProvider(info)
  }

  /**
   * The name is the map key the element was grouped under, so it equals the declaration's own
   * name.
   */
  private class Candidate(private val name: String, private val element: PsiElement) : JSImportCandidate {
    override fun getName(): String = name
    override fun getElement(): PsiElement = element
  }

  /**
   * Maps each name to its declarations in file and tree order. A name declared in several files
   * keeps every declaration. The map is empty when no project directory can be guessed.
   */
  private val exported: Map<String, List<PsiElement>> by lazy {
    val project = info.place.project
    // Walks the directory tree depth first, skipping any directory named node_modules at any
    // depth. It keeps files whose name ends in one of TypeScriptUtil's extensions, and a null
    // children array counts as empty.
    fun scripts(dir: VirtualFile): List<VirtualFile> = dir.children.orEmpty().flatMap {
      if (it.isDirectory) (if (it.name == "node_modules") emptyList() else scripts(it)) else listOfNotNull(it.takeIf { f -> TypeScriptUtil.TYPESCRIPT_AND_JS_EXTENSIONS.any(f.name::endsWith) })
    }
    // Each file is parsed with TypeScriptParserDefinition whatever its extension, and every node
    // of the tree is visited. Only named functions and classes that pass isExported are kept,
    // which keeps the name non-null for the !! in groupBy.
    project.guessProjectDir()?.let(::scripts).orEmpty().flatMap { file ->
      SyntaxTraverser.psiTraverser(TypeScriptParserDefinition().createFile(SingleRootFileViewProvider(file, PsiManager.getInstance(project))))
        .filter { (it is JSFunction || it is JSClass) && it is PsiNamedElement && it.name != null && isExported(it) }
    }.groupBy { (it as PsiNamedElement).name!! }
  }

  /**
   * True for a declaration with the export modifier, or for one JSImportDescriptorBuilder reports
   * as a default export. For example, export default function f() {} is then offered under f.
   */
  private fun isExported(element: PsiElement): Boolean =
    (element as? JSAttributeListOwner)?.attributeList?.hasModifier(JSAttributeList.ModifierType.EXPORT) == true ||
    JSImportDescriptorBuilder.getImportType(element, element) == ES6ImportPsiUtil.ImportExportType.DEFAULT

  /**
   * Each name is reported once, even when several files declare it, because map keys are distinct.
   */
  override fun collectNames(consumer: Consumer<String>) = exported.keys.forEach(consumer::accept)

  /**
   * An unknown name yields no candidate. A known one yields one Candidate per declaration, in scan
   * order.
   */
  override fun processCandidates(name: String, processor: JSCandidatesProcessor) =
    exported[name].orEmpty().forEach { processor.processCandidate(Candidate(name, it)) }
}
