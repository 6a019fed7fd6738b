// Stand-in for the JavaScript plugin's stub of a JSReturnStatement.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSReturnStatement

interface JSReturnStatementStub : JSStubElement<JSReturnStatement>
