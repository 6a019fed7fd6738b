// Stand-in for the JavaScript plugin's stub of a JSImportStatement.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecmal4.JSImportStatement

interface JSImportStatementStub : JSStubElement<JSImportStatement>
