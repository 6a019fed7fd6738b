// Stand-in for the JavaScript plugin's stub of a JSDocDecoratedType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.JSDocDecoratedType

interface JSDocDecoratedTypeStub : JSStubElement<JSDocDecoratedType>
