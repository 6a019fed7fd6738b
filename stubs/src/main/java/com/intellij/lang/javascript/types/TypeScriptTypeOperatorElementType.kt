// Stand-in for the JavaScript plugin's node type of type operator nodes, TYPE_OPERATOR.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeOperator
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeOperatorStub

class TypeScriptTypeOperatorElementType : JSStubElementType<TypeScriptTypeOperatorStub, TypeScriptTypeOperator?>("TYPE_OPERATOR")
