// Stand-in for the JavaScript plugin's node type of INCLUDE_DIRECTIVE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecmal4.JSIncludeDirective
import com.intellij.lang.javascript.psi.stubs.JSIncludeDirectiveStub

class JSIncludeDirectiveElementType : JSStubElementType<JSIncludeDirectiveStub, JSIncludeDirective>("INCLUDE_DIRECTIVE")
