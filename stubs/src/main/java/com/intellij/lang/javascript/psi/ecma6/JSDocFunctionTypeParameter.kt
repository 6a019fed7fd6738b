// Stand-in for the JavaScript plugin's PSI of a parameter of a JSDoc function type.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSElement

interface JSDocFunctionTypeParameter : JSElement
