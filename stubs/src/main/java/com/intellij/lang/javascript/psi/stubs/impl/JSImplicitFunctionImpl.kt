// Stand-in for the JavaScript plugin's implicit element that is a function.
package com.intellij.lang.javascript.psi.stubs.impl

import com.intellij.lang.javascript.psi.JSFunctionItem
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement

abstract class JSImplicitFunctionImpl : JSImplicitElement, JSFunctionItem
