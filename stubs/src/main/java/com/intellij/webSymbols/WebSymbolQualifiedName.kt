// Stand-in for the web symbols framework's qualified name: a namespace, a kind and a name.
package com.intellij.webSymbols

data class WebSymbolQualifiedName(val namespace: String, val kind: String, val name: String)
