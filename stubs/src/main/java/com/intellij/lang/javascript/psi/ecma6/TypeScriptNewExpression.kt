// Stand-in for the JavaScript plugin's PSI of a TypeScript `new` expression.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSNewExpression

interface TypeScriptNewExpression : JSNewExpression
