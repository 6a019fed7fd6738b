// Stand-in for the JavaScript plugin's stub of a JSParameter.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSParameter

interface JSParameterStub : JSStubElement<JSParameter>
