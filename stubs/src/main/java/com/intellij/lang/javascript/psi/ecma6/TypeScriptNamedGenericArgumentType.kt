// Stand-in for the JavaScript plugin's PSI of a named type argument.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptNamedGenericArgumentType : JSTypeDeclaration
