// Stand-in for the JavaScript plugin's PSI of an ActionScript import statement.
package com.intellij.lang.javascript.psi.ecmal4

import com.intellij.lang.javascript.psi.JSElement

interface JSImportStatement : JSElement
