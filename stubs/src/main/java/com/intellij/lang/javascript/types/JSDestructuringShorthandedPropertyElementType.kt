// Stand-in for the JavaScript plugin's node type of DESTRUCTURING_SHORTHANDED_PROPERTY.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement

class JSDestructuringShorthandedPropertyElementType : JSStubElementType<JSStubElement<JSDestructuringShorthandedProperty>, JSDestructuringShorthandedProperty>("DESTRUCTURING_SHORTHANDED_PROPERTY")
