// Stand-in for the JavaScript plugin's PSI of a list of type arguments, `<A, B>`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSElement

interface TypeScriptTypeArgumentList : JSElement
