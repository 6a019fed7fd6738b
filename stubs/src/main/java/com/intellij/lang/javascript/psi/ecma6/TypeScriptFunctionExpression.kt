// Stand-in for the JavaScript plugin's PSI of a TypeScript function expression.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSFunctionExpression

interface TypeScriptFunctionExpression : JSFunctionExpression
