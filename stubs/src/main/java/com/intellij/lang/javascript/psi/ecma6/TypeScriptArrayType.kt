// Stand-in for the JavaScript plugin's PSI of an array type, `T[]`.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptArrayType : JSTypeDeclaration
