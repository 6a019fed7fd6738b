// Stand-in for the JavaScript plugin's stub of a JSVarStatement.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSVarStatement

interface JSVarStatementStub : JSStubElement<JSVarStatement>
