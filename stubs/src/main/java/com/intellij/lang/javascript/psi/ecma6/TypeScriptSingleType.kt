// Stand-in for the JavaScript plugin's PSI of a named type, `Foo`.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptSingleType : JSTypeDeclaration
