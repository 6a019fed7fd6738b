// Stand-in for the JavaScript plugin's node type of DESTRUCTURING_ARRAY.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSDestructuringArray
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.impl.JSDestructuringArrayStubImpl

class JSDestructuringArrayElementType : JSStubElementType<JSDestructuringArrayStubImpl, JSDestructuringArray>("DESTRUCTURING_ARRAY")
