// Stand-in for the JavaScript plugin's PSI of a cast, `a as T`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSExpression

interface TypeScriptAsExpression : JSExpression
