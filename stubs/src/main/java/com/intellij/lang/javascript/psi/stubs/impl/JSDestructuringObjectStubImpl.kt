// Stand-in for the JavaScript plugin's stub of a JSDestructuringObject.
package com.intellij.lang.javascript.psi.stubs.impl

import com.intellij.lang.javascript.psi.JSDestructuringObject
import com.intellij.lang.javascript.psi.stubs.JSStubElement

abstract class JSDestructuringObjectStubImpl : JSStubElement<JSDestructuringObject>
