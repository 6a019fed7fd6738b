// Stand-in for the JavaScript plugin's PSI of a number literal type, `1`.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptNumberLiteralType : JSTypeDeclaration
