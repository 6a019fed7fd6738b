// Stand-in for the JavaScript plugin's stub of an array pattern's rest element.
package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement
import com.intellij.lang.javascript.psi.stubs.JSStubElement

interface JSDestructuringArrayRestStub : JSStubElement<JSDestructuringArrayRestElement>
