// Stand-in for the JavaScript plugin's PSI of an enum.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSElement

interface TypeScriptEnum : JSElement
