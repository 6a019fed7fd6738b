// Stand-in for the JavaScript plugin's PSI of a type in parentheses, `(A | B)`.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptParenthesizedType : JSTypeDeclaration
