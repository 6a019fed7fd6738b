// Stand-in for the JavaScript plugin's PSI of a mapped type, `{ [K in keyof T]: X }`.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptMappedType : JSTypeDeclaration
