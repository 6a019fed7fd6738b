// Stand-in for the JavaScript plugin's stub of a JSFunction.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSFunction

interface JSFunctionStub<T : JSFunction> : JSStubElement<T>
