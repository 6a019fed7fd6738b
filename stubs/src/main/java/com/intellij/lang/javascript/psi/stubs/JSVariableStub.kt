// Stand-in for the JavaScript plugin's stub of a JSVariable.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSVariable

interface JSVariableStub<T : JSVariable> : JSStubElement<T>
