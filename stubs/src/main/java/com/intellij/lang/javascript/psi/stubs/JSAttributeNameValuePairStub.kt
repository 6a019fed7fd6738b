// Stand-in for the JavaScript plugin's stub of a JSAttributeNameValuePair.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeNameValuePair

interface JSAttributeNameValuePairStub : JSStubElement<JSAttributeNameValuePair>
