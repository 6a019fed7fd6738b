// Stand-in for the JavaScript plugin's PSI of the `const` type of an assertion.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptConstType : JSTypeDeclaration
