// Stand-in for the JavaScript plugin's PSI of the module a declaration file stands for.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSElement

interface TypeScriptImplicitModule : JSElement
