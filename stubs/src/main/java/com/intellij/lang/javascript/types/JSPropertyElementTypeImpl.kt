// Stand-in for the JavaScript plugin's node type of PROPERTY.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSPropertyStub

class JSPropertyElementTypeImpl : JSStubElementType<JSPropertyStub, JSProperty>("PROPERTY")
