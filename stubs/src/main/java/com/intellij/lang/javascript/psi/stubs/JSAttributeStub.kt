// Stand-in for the JavaScript plugin's stub of a JSAttribute.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecmal4.JSAttribute

interface JSAttributeStub : JSStubElement<JSAttribute>
