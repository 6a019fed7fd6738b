// Stand-in for the JavaScript plugin's PSI of a TypeScript type alias, `type A = ...`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement

interface TypeScriptTypeAlias : JSQualifiedNamedElement, TypeScriptCompileTimeType
