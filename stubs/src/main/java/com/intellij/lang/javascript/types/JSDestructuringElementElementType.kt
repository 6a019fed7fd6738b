// Stand-in for the JavaScript plugin's node type of DESTRUCTURING_ELEMENT.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement

class JSDestructuringElementElementType<T> : JSStubElementType<JSStubElement<T>, T>("DESTRUCTURING_ELEMENT")
