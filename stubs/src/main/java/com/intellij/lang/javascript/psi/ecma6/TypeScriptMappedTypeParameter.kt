// Stand-in for the JavaScript plugin's PSI of the parameter of a mapped type, `K in keyof T`.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptMappedTypeParameter : TypeScriptGenericOrMappedTypeParameter
