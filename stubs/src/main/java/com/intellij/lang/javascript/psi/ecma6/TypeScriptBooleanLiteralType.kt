// Stand-in for the JavaScript plugin's PSI of a boolean literal type, `true`.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptBooleanLiteralType : JSTypeDeclaration
