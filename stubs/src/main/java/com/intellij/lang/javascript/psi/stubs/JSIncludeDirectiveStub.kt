// Stand-in for the JavaScript plugin's stub of a JSIncludeDirective.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecmal4.JSIncludeDirective

interface JSIncludeDirectiveStub : JSStubElement<JSIncludeDirective>
