// Stand-in for the JavaScript plugin's node type of ES6_DECORATOR.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator
import com.intellij.lang.javascript.psi.stubs.ES6DecoratorStub

class ES6DecoratorElementType : JSStubElementType<ES6DecoratorStub, ES6Decorator>("ES6_DECORATOR")
