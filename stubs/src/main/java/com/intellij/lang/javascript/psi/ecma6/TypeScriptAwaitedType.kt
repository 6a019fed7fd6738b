// Stand-in for the JavaScript plugin's PSI of an awaited type, `awaited T`.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptAwaitedType : JSTypeDeclaration
