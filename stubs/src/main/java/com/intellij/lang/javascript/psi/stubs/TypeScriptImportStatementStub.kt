// Stand-in for the JavaScript plugin's stub of a TypeScriptImportStatement.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement

interface TypeScriptImportStatementStub : JSStubElement<TypeScriptImportStatement>
