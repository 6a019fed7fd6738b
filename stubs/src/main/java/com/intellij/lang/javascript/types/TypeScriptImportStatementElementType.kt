// Stand-in for the JavaScript plugin's node type of import statement nodes, TYPESCRIPT_IMPORT_STATEMENT.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement
import com.intellij.lang.javascript.psi.stubs.TypeScriptImportStatementStub

class TypeScriptImportStatementElementType : JSStubElementType<TypeScriptImportStatementStub, TypeScriptImportStatement?>("TYPESCRIPT_IMPORT_STATEMENT")
