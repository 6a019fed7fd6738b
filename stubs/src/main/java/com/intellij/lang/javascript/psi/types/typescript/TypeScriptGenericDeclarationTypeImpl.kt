// Stand-in for the JavaScript plugin's generic parameter of a TypeScript declaration, with its default.
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.lang.javascript.psi.JSType

class TypeScriptGenericDeclarationTypeImpl(val name: String, val defaultType: JSType?)
