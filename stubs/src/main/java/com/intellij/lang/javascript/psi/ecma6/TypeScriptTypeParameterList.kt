// Stand-in for the JavaScript plugin's PSI of a list of type parameters, `<T, U>`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSElement

interface TypeScriptTypeParameterList : JSElement
