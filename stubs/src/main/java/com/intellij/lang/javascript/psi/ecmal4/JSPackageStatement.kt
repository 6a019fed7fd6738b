// Stand-in for the JavaScript plugin's PSI of a package statement.
package com.intellij.lang.javascript.psi.ecmal4

import com.intellij.lang.javascript.psi.JSElement

interface JSPackageStatement : JSElement
