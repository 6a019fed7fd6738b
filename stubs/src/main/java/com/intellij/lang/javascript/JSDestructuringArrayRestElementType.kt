// Stand-in for the JavaScript plugin's node type of DESTRUCTURING_ARRAY_REST.
package com.intellij.lang.javascript

import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.impl.JSDestructuringArrayRestStub

class JSDestructuringArrayRestElementType : JSStubElementType<JSDestructuringArrayRestStub, JSDestructuringArrayRestElement>("DESTRUCTURING_ARRAY_REST")
