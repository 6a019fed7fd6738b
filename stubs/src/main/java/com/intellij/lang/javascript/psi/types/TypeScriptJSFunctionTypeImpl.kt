// Stand-in for the JavaScript plugin's TypeScript function type: parameters, return type, generic parameters.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl

class TypeScriptJSFunctionTypeImpl(override val parameters: List<JSParameterTypeDecorator>, override val returnType: JSType?,
                                   val genericDeclarations: List<TypeScriptGenericDeclarationTypeImpl>) : JSFunctionType
