// Stand-in for the JavaScript plugin's stub of a JSUseNamespaceDirective.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecmal4.JSUseNamespaceDirective

interface JSUseNamespaceDirectiveStub : JSStubElement<JSUseNamespaceDirective>
