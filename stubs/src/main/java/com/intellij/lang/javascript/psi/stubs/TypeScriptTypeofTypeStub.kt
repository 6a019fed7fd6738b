// Stand-in for the JavaScript plugin's stub of a TypeScriptTypeofType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType

interface TypeScriptTypeofTypeStub : JSStubElement<TypeScriptTypeofType>
