// Stand-in for the JavaScript plugin's stub of a JSReferenceList.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList

interface JSReferenceListStub<T : JSReferenceList> : JSStubElement<T>
