package com.intellij.lang.javascript.psi.jsdoc.impl

import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags.JSDocDialect
import com.intellij.webSymbols.WebSymbolQualifiedKind

/**
 * A JSDoc tag as the plugin defines it: its kind (block or inline), the dialects that have it, its other names with
 * the dialects that use each, and its documentation in each dialect.
 */
class JSDocTagInternalDefinition(
  val name: String,
  val qualifiedKind: WebSymbolQualifiedKind,
  val dialects: Set<JSDocDialect>,
  val synonyms: Map<String, Set<JSDocDialect>>,
  val documentation: Map<JSDocDialect?, JSDocTagDocumentation>,
) {
  /**
   * Both fields may be null: a dialect may have a description with no link, or a link alone.
   */
  class JSDocTagDocumentation(val description: String?, val docUrl: String?)
}
