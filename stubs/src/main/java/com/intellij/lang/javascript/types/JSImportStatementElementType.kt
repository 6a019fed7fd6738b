// Stand-in for the JavaScript plugin's node type of IMPORT_STATEMENT.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecmal4.JSImportStatement
import com.intellij.lang.javascript.psi.stubs.JSImportStatementStub

class JSImportStatementElementType : JSStubElementType<JSImportStatementStub, JSImportStatement>("IMPORT_STATEMENT")
