// Stand-in for the JavaScript plugin's PSI of a JSDoc type with a modifier, `?T`, `!T`, `T=`.
package com.intellij.lang.javascript.psi.ecma6

interface JSDocDecoratedType : JSTypeDeclaration
