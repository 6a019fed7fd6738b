// Stand-in for the JavaScript plugin's PSI of a conditional type, `T extends U ? X : Y`.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptConditionalType : JSTypeDeclaration
