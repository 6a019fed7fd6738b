// Stand-in for the JavaScript plugin's PSI of the `this` type.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptThisType : JSTypeDeclaration
