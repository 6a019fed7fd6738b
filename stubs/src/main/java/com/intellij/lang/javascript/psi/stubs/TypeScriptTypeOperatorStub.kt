// Stand-in for the JavaScript plugin's stub of a TypeScriptTypeOperator.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeOperator

interface TypeScriptTypeOperatorStub : JSStubElement<TypeScriptTypeOperator>
