// Stand-in for the JavaScript plugin's node type of ATTRIBUTE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecmal4.JSAttribute
import com.intellij.lang.javascript.psi.stubs.JSAttributeStub

class JSAttributeElementType : JSStubElementType<JSAttributeStub, JSAttribute>("ATTRIBUTE")
