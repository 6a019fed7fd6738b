// Stand-in for the JavaScript plugin's PSI of a type operator, `keyof T`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSElement

interface TypeScriptTypeOperator : JSElement
