// Stand-in for the JavaScript plugin's stub of a JSAttributeList.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList

interface JSAttributeListStub : JSStubElement<JSAttributeList>
