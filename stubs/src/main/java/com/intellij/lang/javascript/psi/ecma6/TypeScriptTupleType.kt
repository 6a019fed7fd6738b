// Stand-in for the JavaScript plugin's PSI of a tuple type, `[A, B]`.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptTupleType : JSTypeDeclaration
