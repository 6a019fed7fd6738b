// Stand-in for the JavaScript plugin's PSI of an inferred type parameter, `infer U`.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptInferType : TypeScriptGenericOrMappedTypeParameter
