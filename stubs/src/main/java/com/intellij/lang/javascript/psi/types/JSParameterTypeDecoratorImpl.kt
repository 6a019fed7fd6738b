// Stand-in for the JavaScript plugin's parameter of a function type: name, type, optional and rest flags.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSParameterTypeDecorator
import com.intellij.lang.javascript.psi.JSType

class JSParameterTypeDecoratorImpl(override val name: String?, override val simpleType: JSType?, override val isOptional: Boolean,
                                   override val isRest: Boolean) : JSParameterTypeDecorator
