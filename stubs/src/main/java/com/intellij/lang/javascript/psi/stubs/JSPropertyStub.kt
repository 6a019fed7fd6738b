// Stand-in for the JavaScript plugin's stub of a JSProperty.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSProperty

interface JSPropertyStub : JSStubElement<JSProperty>
