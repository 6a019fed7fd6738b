// Stand-in for the JavaScript plugin's stub of a JSDestructuringArray.
package com.intellij.lang.javascript.psi.stubs.impl

import com.intellij.lang.javascript.psi.JSDestructuringArray
import com.intellij.lang.javascript.psi.stubs.JSStubElement

abstract class JSDestructuringArrayStubImpl : JSStubElement<JSDestructuringArray>
