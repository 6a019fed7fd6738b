// Stand-in for the JavaScript plugin's node type of FIELD_STATEMENT.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.stubs.JSVarStatementStub

class ES6FieldStatementElementType : JSStubElementType<JSVarStatementStub, JSVarStatement>("FIELD_STATEMENT")
