// Stand-in for the JavaScript plugin's stub of a TypeScriptFunction.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction

interface TypeScriptFunctionStub<T : TypeScriptFunction> : JSStubElement<T>
