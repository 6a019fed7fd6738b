// Stand-in for the JavaScript plugin's node type of ATTRIBUTE_NAME_VALUE_PAIR.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeNameValuePair
import com.intellij.lang.javascript.psi.stubs.JSAttributeNameValuePairStub

class JSAttributeNameValuePairType : JSStubElementType<JSAttributeNameValuePairStub, JSAttributeNameValuePair>("ATTRIBUTE_NAME_VALUE_PAIR")
