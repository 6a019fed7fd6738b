// Stand-in for the JavaScript plugin's variable that no declaration writes (such as `arguments`), known by its type.
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.javascript.psi.JSTypeOwner

interface ImplicitJSVariableImpl : JSTypeOwner
