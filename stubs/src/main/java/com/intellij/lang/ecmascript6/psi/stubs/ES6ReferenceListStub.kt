// Stand-in for the JavaScript plugin's stub of an ES6 class heritage list.
package com.intellij.lang.ecmascript6.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList
import com.intellij.lang.javascript.psi.stubs.JSStubElement

interface ES6ReferenceListStub : JSStubElement<ES6ReferenceList>
