// Stand-in for the JavaScript plugin's PSI of an export assignment, `export = x`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSElement

interface TypeScriptExportAssignment : JSElement
