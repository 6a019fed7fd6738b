// Stand-in for the JavaScript plugin's node type of an attribute list.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList
import com.intellij.lang.javascript.psi.stubs.JSAttributeListStub

open class JSAttributeListElementType(name: String = "ATTRIBUTE_LIST") : JSStubElementType<JSAttributeListStub, JSAttributeList>(name)
