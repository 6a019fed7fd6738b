// Stand-in for the JavaScript plugin's PSI of a JSDoc function type, `function(string): number`.
package com.intellij.lang.javascript.psi.ecma6

interface JSDocFunctionType : JSTypeDeclaration
