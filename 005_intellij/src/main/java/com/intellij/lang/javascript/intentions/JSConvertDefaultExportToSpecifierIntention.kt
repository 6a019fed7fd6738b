/*
 * Turns a default export into a named export and rewrites the code that reaches it as `default` in
 * other modules. `findDefaultExport` starts from the element at the caret and accepts either an
 * `export default` statement or an `export {x as default}` specifier, or a default import that
 * points to one of them. `getUsages` collects the imports, re-exports and `.default` references
 * while they still resolve to the default export. The intention then rewrites the export and each
 * usage by the exported element's name.
 */
package com.intellij.lang.javascript.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.psi.JSDestructuringProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner
import com.intellij.lang.javascript.psi.impl.JSDestructuringPropertyReference
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.descendants
import com.intellij.psi.util.parents

/**
 * Assignments are tried before specifiers, and the imported binding found here is the fallback for
 * both. If a match is found but its element has no name, the result is null and the specifier
 * branch is never tried.
 */
fun PsiElement.findDefaultExport(): DefaultExport? {
  val importedBinding = PsiTreeUtil.getParentOfType(this, ES6ImportedBinding::class.java, false)
  run {
    val exportDefaultAssignment = PsiTreeUtil.getParentOfType(this, ES6ExportDefaultAssignment::class.java, false)
                                  ?: importedBinding?.getRelatedExportDefaultAssignment()
    if (exportDefaultAssignment != null) {
      val exportedElement = exportDefaultAssignment.getExportedElement() ?: return null
      val exportName = exportedElement.name ?: return null

      return DefaultExportViaAssignment(exportedElement, exportName, exportDefaultAssignment)
    }
  }
  run {
    val exportSpecifier = PsiTreeUtil.getParentOfType(this, ES6ExportSpecifier::class.java, false)
                          ?: importedBinding?.getRelatedExportSpecifier()
    // Only a specifier aliased as `default` counts, as in `export {f as default}`; a plain `export
    // {f}` is ignored.
    if (exportSpecifier != null && exportSpecifier.alias?.name == "default") {
      val exportedElement = exportSpecifier.resolve() as? JSAttributeListOwner ?: return null
      val exportName = exportedElement.name ?: return null

      return DefaultExportViaSpecifier(exportedElement, exportName, exportSpecifier)
    }
  }
  return null
}

private fun ES6ImportedBinding.getRelatedExportDefaultAssignment(): ES6ExportDefaultAssignment? {
  // `singleOrNull` returns null when the binding resolves to no candidate or to several. A match
  // is kept only if the import's from-clause resolves to the file holding that export.
  val exportDefaultAssignment = findReferencedElements().filterIsInstance<ES6ExportDefaultAssignment>().singleOrNull()
  return exportDefaultAssignment.takeIf { isFromModule(it?.containingFile) }
}

private fun ES6ImportedBinding.getRelatedExportSpecifier(): ES6ExportSpecifier? {
  val exportAlias = findReferencedElements().filterIsInstance<ES6ExportSpecifierAlias>().singleOrNull()
  val exportSpecifier = exportAlias.takeIf { isFromModule(it?.containingFile) }?.findSpecifierElement()
  return exportSpecifier as? ES6ExportSpecifier
}

/**
 * For an assignment, the search runs on the export statement itself. For a specifier, it runs on
 * its `default` alias, or on the exported element when there is no alias. Each category below
 * keeps only references that lead straight to `exportModule`.
 */
fun DefaultExport.getUsages(): DefaultExportUsages {
  val searchElement = when (this) {
    is DefaultExportViaAssignment -> exportElement
    is DefaultExportViaSpecifier -> exportElement.alias ?: exportedElement
  }

  val exportModule = exportElement.containingFile
  val references = ReferencesSearch.search(searchElement, searchElement.useScope).asSequence()

  val importedBindings = references.mapNotNull { it.element }
    .filterIsInstance<ES6ImportedBinding>()
    .filter { it.isFromModule(exportModule) }

  // These are member accesses, such as `ns.default`, that must resolve directly to the module and
  // not through another re-export.
  val defaultReferences = references.filterIsInstance<JSReferenceExpression>()
    .mapNotNull { it.getDefaultImportReference() }
    .filter { it.isResolvedFromModule(exportModule) }

  // These are destructurings such as `{default: f}` whose `default` key resolves directly to the
  // module.
  val destructuredReferences = references
    .filter {
      (it.element as? JSDestructuringProperty)?.let {
        it.name == "default" && it.isReferenceFromModule(exportModule)
      } ?: false
    }

  // These are `import {default as f} from "./a"` specifiers.
  val defaultAliasedSpecifiers = references.mapNotNull { it.element }
    .filterIsInstance<ES6ImportSpecifier>()
    .filter { it.isDefault && it.isFromModule(exportModule) }

  // These are re-exports such as `export {default as g} from "./a"` that come from this module.
  val reExports = references.mapNotNull { it.element }
    .filterIsInstance<ES6ExportSpecifier>()
    .filter { it.isFromModule(exportModule) }

  // Both reference kinds are merged because `invoke` treats them the same way, renaming each one
  // by `handleElementRename`.
  return DefaultExportUsages(importedBindings.toList(), (defaultReferences + destructuredReferences).toList(),
                             defaultAliasedSpecifiers.toList(), reExports.toList())
}

private fun PsiPolyVariantReference.isResolvedFromModule(exportModule: PsiFile?): Boolean {
  // An unresolved or ambiguous reference counts as not from the module.
  val result = multiResolve(false).singleOrNull() as? JSResolveResult ?: return false
  // resolved through another import/export, not directly from the module
  val isTransitive = result.status.usedImportOrExport != null
  val isSameModule = result.element?.containingFile == exportModule
  return !isTransitive && isSameModule
}

private fun JSDestructuringProperty.isReferenceFromModule(exportModule: PsiFile?): Boolean {
  return (reference as? JSDestructuringPropertyReference)?.isResolvedFromModule(exportModule) ?: false
}

private fun ES6ImportExportDeclarationPart.isFromModule(exportModule: PsiFile?): Boolean {
  // The declaration's from-clause must resolve to exactly one element, and that element must be
  // the module file.
  return declaration?.fromClause?.resolveReferencedElements()?.singleOrNull() == exportModule
}

private fun JSReferenceExpression.getDefaultImportReference(): JSReferenceExpression? {
  // The search starts at the expression itself, so `ns.default` returns itself. A nested reference
  // returns its nearest enclosing one whose name reads `default`.
  return parents(true)
    .filterIsInstance<JSReferenceExpression>()
    .firstOrNull {
      it.referenceNameElement?.text == "default"
    }
}

private fun ES6ExportDefaultAssignment.getExportedElement(): JSAttributeListOwner? {
  // An inline declaration (`export default class A {}`) wins over a referenced one (`export
  // default A;`).
  return getNamedElementToExport() ?: getElementToExportFromReference()
}

private fun ES6ExportDefaultAssignment.getNamedElementToExport(): JSAttributeListOwner? {
  return namedElement as? JSAttributeListOwner
}

private fun ES6ExportDefaultAssignment.getElementToExportFromReference(): JSAttributeListOwner? {
  val element = expression?.reference?.resolve() as? JSAttributeListOwner ?: return null
  // A resolved reference is kept only if `ES6PsiUtil` reports that it can be exported.
  return element.takeIf { ES6PsiUtil.isElementCanBeExported(it) }
}

/**
 * For an inline declaration, the statement is replaced by the declaration's text reparsed. For a
 * reference, the statement is deleted and the original declaration is kept. For example, `export
 * default class A {}` ends as `export class A {}`.
 */
fun convertDefaultExportToNamed(exportedElement: JSAttributeListOwner, exportDefaultAssignment: ES6ExportDefaultAssignment) {
  val newExportElement = if (exportedElement == exportDefaultAssignment.namedElement) {
    val newElement = JSPsiElementFactory.createJSSourceElement(exportedElement.text, exportDefaultAssignment.parent)
    exportDefaultAssignment.replace(newElement) as JSAttributeListOwner
  }
  else {
    exportDefaultAssignment.delete()
    exportedElement
  }

  ES6AddExportModifierIntention.applyExportStatus(newExportElement, true)
}

/**
 * The info holds both the exported name and the binding's local name.
 */
fun ES6ImportedBinding.convertToSpecifier(exportName: String) {
  // A binding outside an import declaration is left untouched.
  val importDeclaration = PsiTreeUtil.getParentOfType(this, ES6ImportDeclaration::class.java, true) ?: return
  val importName = requireNotNull(name)
  val info = ES6ImportPsiUtil.CreateImportExportInfo(exportName, importName, ES6ImportPsiUtil.ImportExportType.SPECIFIER)

  // a namespace import can't be combined with specifiers, so a separate declaration is needed
  val importWithSpecifier = if (importDeclaration.hasNamespaceImport()) {
    // For example, with `import f, * as ns from "./a"`, the specifier goes into a new `import {}
    // from "./a"` added after it.
    importDeclaration.copyWithEmptySpecifiers()
  }
  else {
    importDeclaration
  }

  // A failed insertion throws, and the default binding is still in place at that point.
  checkNotNull(ES6ImportPsiUtil.insertImportSpecifier(importWithSpecifier, info)) { "Can not insert specifier to $importWithSpecifier" }

  delete()
}

private fun ES6ImportDeclaration.hasNamespaceImport(): Boolean {
  return importedBindings.any { it.isNamespaceImport }
}

private fun ES6ImportDeclaration.copyWithEmptySpecifiers(): ES6ImportDeclaration {
  // A declaration without a from-clause makes `requireNotNull` throw.
  val fromClauseText = requireNotNull(fromClause).text
  val importDeclarationText = "import {} $fromClauseText"

  val fictitiousImportElement = JSPsiElementFactory.createJSSourceElement(importDeclarationText, containingFile)
  return (parent!!.addAfter(fictitiousImportElement, this) as? ES6ImportDeclaration)
           ?: error("Can not copy import declaration $this")
}

/**
 * Turns `import {default as f}` into a specifier for `exportName` under the same local name. A
 * specifier with no alias throws.
 */
fun ES6ImportSpecifier.convertDefaultToName(exportName: String) {
  val importDeclaration = PsiTreeUtil.getParentOfType(this, ES6ImportDeclaration::class.java, true) ?: return

  val aliasName = requireNotNull(alias?.name)
  val info = ES6ImportPsiUtil.CreateImportExportInfo(exportName, aliasName, ES6ImportPsiUtil.ImportExportType.SPECIFIER)

  // The old specifier is removed before the new one is inserted into the same declaration.
  importDeclaration.node.removeChild(node)

  checkNotNull(ES6ImportPsiUtil.insertImportSpecifier(importDeclaration, info)) { "Can not insert specifier to $importDeclaration" }
}

/**
 * The name under which the specifier is re-exported is kept. For example, `export {default} from
 * "./a"` has no alias, so `reExport` is "default", and with `exportName` "f" it becomes `export {f
 * as default} from "./a"`.
 */
fun ES6ExportSpecifier.replaceAlias(exportName: String) {
  val reExport = alias?.name ?: name
  val exportSpecifier = if (exportName == reExport) {
    exportName
  }
  else {
    "$exportName as $reExport"
  }
  val reExportText = "export {$exportSpecifier} ${declaration?.fromClause?.text}"

  val reExportElement = JSPsiElementFactory.createJSSourceElement(reExportText, containingFile)
  // The new declaration goes after the old one, and only this specifier is deleted. Any other
  // specifiers stay in the old declaration.
  declaration?.parent?.addAfter(reExportElement, declaration)

  delete()
}

/**
 * Turns the default export at the caret (or the one a default import at the caret names) into a named export, and what
 * names it as `default` in other modules into that name: `import f from "./a"` becomes `import {f} from "./a"`.
 */
class JSConvertDefaultExportToSpecifierIntention : IntentionAction {
  override fun getText(): String = JavaScriptBundle.message("javascript.intention.convert.default.export.to.named")
  override fun getFamilyName(): String = text
  /**
   * `invoke` edits the PSI, which must happen inside a write action.
   */
  override fun startInWriteAction(): Boolean = true

  /**
   * Availability uses the same caret lookup as `invoke`.
   */
  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean = findDefaultExport(editor, file) != null

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    val defaultExport = findDefaultExport(editor, file) ?: return
    // the usages are searched while they still refer to the default export
    val usages = defaultExport.getUsages()
    when (defaultExport) {
      is DefaultExportViaAssignment -> convertDefaultExportToNamed(defaultExport.exportedElement, defaultExport.exportElement)
      is DefaultExportViaSpecifier -> {
        // `export {f as default}` goes as a whole where it exports nothing else
        val declaration = defaultExport.exportElement.declaration
        // For example, `export {f as default, g}` loses only its first specifier, leaving `export
        // {g}`.
        if (declaration != null && declaration.descendants().count { it is ES6ExportSpecifier } == 1) declaration.delete() else defaultExport.exportElement.delete()
        // Adds the export modifier to the declaration that was exported as default.
        ES6AddExportModifierIntention.applyExportStatus(defaultExport.exportedElement, true)
      }
    }
    // Every usage receives the same name, the exported element's own name.
    val name = defaultExport.exportName
    usages.importedBindings.forEach { it.convertToSpecifier(name) }
    usages.defaultAliasedSpecifiers.forEach { it.convertDefaultToName(name) }
    usages.reExports.forEach { it.replaceAlias(name) }
    usages.defaultReferences.forEach { it.handleElementRename(name) }
  }

  private fun findDefaultExport(editor: Editor?, file: PsiFile?): DefaultExport? =
    editor?.let { file?.findElementAt(it.caretModel.offset) }?.findDefaultExport()
}
