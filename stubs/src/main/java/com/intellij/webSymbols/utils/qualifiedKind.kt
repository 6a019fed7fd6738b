// Stand-in for the web symbols framework's helper: a symbol's namespace and kind together.
package com.intellij.webSymbols.utils

import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolQualifiedKind

val WebSymbol.qualifiedKind: WebSymbolQualifiedKind get() = WebSymbolQualifiedKind(namespace, kind)
