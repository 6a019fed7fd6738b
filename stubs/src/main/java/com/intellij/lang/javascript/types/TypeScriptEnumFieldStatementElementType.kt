// Stand-in for the JavaScript plugin's node type of enum field statement nodes, ENUM_FIELD_STATEMENT.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.stubs.JSVarStatementStub

class TypeScriptEnumFieldStatementElementType : JSStubElementType<JSVarStatementStub, JSVarStatement?>("ENUM_FIELD_STATEMENT")
