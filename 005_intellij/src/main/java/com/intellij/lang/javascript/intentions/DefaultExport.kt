package com.intellij.lang.javascript.intentions

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

/** A module's default export: the declaration [exportedElement] named [exportName], exported as `default` by [exportElement]. */
sealed class DefaultExport {
  /**
   * The declaration itself; for `export default f`, the declaration of f, not the statement.
   */
  abstract val exportedElement: JSAttributeListOwner
  /**
   * The declared name, `f` in the examples below.
   */
  abstract val exportName: String
  /**
   * Where `default` is written; it may stand apart from [exportedElement], as in `export {f as
   * default}`.
   */
  abstract val exportElement: PsiElement
}

/** `export default function f() {}`, `export default f`. */
class DefaultExportViaAssignment(override val exportedElement: JSAttributeListOwner, override val exportName: String,
                                 override val exportElement: ES6ExportDefaultAssignment) : DefaultExport()

/** `export {f as default}`. */
class DefaultExportViaSpecifier(override val exportedElement: JSAttributeListOwner, override val exportName: String,
                                override val exportElement: ES6ExportSpecifier) : DefaultExport()

/** What names a default export in other modules: default imports, `ns.default` and `{default: x}`, `{default as x}` imports, re-exports. */
class DefaultExportUsages(val importedBindings: List<ES6ImportedBinding>, val defaultReferences: List<PsiReference>,
                          val defaultAliasedSpecifiers: List<ES6ImportSpecifier>, val reExports: List<ES6ExportSpecifier>)
