// Stand-in for the JavaScript plugin's PSI of a function signature without a body.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSFunction

interface JSFunctionSignature : JSFunction
