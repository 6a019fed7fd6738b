// Stand-in for the JavaScript plugin's PSI of a call signature of a type, `(a: T): R`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSFunction

interface TypeScriptCallSignature : JSFunction
