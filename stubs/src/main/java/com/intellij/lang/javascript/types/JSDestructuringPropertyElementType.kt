// Stand-in for the JavaScript plugin's node type of DESTRUCTURING_PROPERTY.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSDestructuringProperty
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement

class JSDestructuringPropertyElementType : JSStubElementType<JSStubElement<JSDestructuringProperty>, JSDestructuringProperty>("DESTRUCTURING_PROPERTY")
