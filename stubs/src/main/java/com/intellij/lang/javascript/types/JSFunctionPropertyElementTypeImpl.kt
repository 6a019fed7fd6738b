// Stand-in for the JavaScript plugin's node type of FUNCTION_PROPERTY.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement

class JSFunctionPropertyElementTypeImpl<T> : JSStubElementType<JSStubElement<T>, T>("FUNCTION_PROPERTY")
