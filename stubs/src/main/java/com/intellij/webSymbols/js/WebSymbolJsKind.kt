// Stand-in for the web symbols framework's kinds of JavaScript symbols.
package com.intellij.webSymbols.js

enum class WebSymbolJsKind { ObjectLiteral, Variable, Function, Namespace, Class, Interface, Property, Method, Enum, Alias, Module, Type }
