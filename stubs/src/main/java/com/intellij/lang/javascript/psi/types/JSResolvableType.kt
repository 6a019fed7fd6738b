// Stand-in for the JavaScript plugin's type that resolves to declarations.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSType

interface JSResolvableType : JSType {
  fun resolveType(): JSResolvedTypeInfo
}
