// Stand-in for the JavaScript plugin's node type of decorated type nodes, JSDOC_DECORATED_TYPE.
package com.intellij.lang.javascript.types.jsdoc

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.JSDocDecoratedType
import com.intellij.lang.javascript.psi.stubs.JSDocDecoratedTypeStub

class JSDocDecoratedTypeElementType : JSStubElementType<JSDocDecoratedTypeStub, JSDocDecoratedType?>("JSDOC_DECORATED_TYPE")
