// Stand-in for the JavaScript plugin's node type of DESTRUCTURING_OBJECT.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSDestructuringObject
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.impl.JSDestructuringObjectStubImpl

class JSDestructuringObjectElementType : JSStubElementType<JSDestructuringObjectStubImpl, JSDestructuringObject>("DESTRUCTURING_OBJECT")
