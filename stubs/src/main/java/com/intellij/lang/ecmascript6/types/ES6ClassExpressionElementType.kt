// Stand-in for the JavaScript plugin's node type of an ES6 class expression.
package com.intellij.lang.ecmascript6.types

import com.intellij.lang.ecmascript6.psi.ES6Class
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement

class ES6ClassExpressionElementType(name: String) : JSStubElementType<JSStubElement<ES6Class>, ES6Class>(name)
