// Stand-in for the JavaScript plugin's node types of TypeScript declarations.
package com.intellij.lang.typescript

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement
import com.intellij.lang.javascript.psi.stubs.JSStubElement

object TypeScriptStubElementTypes {
  @JvmField val TYPESCRIPT_IMPORT_STATEMENT : JSStubElementType<JSStubElement<TypeScriptImportStatement>, TypeScriptImportStatement> =
    object : JSStubElementType<JSStubElement<TypeScriptImportStatement>, TypeScriptImportStatement>("TYPESCRIPT_IMPORT_STATEMENT") {}
}
