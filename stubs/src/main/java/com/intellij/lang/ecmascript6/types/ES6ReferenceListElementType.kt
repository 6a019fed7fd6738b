// Stand-in for the JavaScript plugin's node type of ES6_EXTENDS_LIST.
package com.intellij.lang.ecmascript6.types

import com.intellij.lang.ecmascript6.psi.stubs.ES6ReferenceListStub
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList

class ES6ReferenceListElementType : JSStubElementType<ES6ReferenceListStub, ES6ReferenceList>("ES6_EXTENDS_LIST")
