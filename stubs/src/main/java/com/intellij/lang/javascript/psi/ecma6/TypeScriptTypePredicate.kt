// Stand-in for the JavaScript plugin's PSI of a type predicate, `x is T`.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptTypePredicate : JSTypeDeclaration
