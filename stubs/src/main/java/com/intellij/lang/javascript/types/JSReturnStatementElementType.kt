// Stand-in for the JavaScript plugin's node type of RETURN_STATEMENT.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSReturnStatement
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSReturnStatementStub

class JSReturnStatementElementType : JSStubElementType<JSReturnStatementStub, JSReturnStatement>("RETURN_STATEMENT")
