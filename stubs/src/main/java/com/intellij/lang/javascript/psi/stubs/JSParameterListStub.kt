// Stand-in for the JavaScript plugin's stub of a JSParameterList.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSParameterList

interface JSParameterListStub : JSStubElement<JSParameterList>
