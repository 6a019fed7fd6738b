// Stand-in for the JavaScript plugin's PSI of a class's extends or implements list.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSElement

interface ES6ReferenceList : JSElement
