// Stand-in for the JavaScript plugin's PSI of a declared type parameter, `T` of `f<T>`.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptTypeParameter : TypeScriptGenericOrMappedTypeParameter
