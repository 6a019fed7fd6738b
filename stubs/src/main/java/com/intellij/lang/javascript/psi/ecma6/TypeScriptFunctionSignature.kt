// Stand-in for the JavaScript plugin's PSI of a method signature of a type.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSFunction

interface TypeScriptFunctionSignature : JSFunction
