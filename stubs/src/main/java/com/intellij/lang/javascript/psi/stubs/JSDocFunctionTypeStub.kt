// Stand-in for the JavaScript plugin's stub of a JSDocFunctionType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.JSDocFunctionType

interface JSDocFunctionTypeStub : JSStubElement<JSDocFunctionType>
