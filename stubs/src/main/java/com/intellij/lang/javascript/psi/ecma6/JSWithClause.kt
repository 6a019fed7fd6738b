// Stand-in for the JavaScript plugin's PSI of an import's `with { ... }` clause.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSElement

interface JSWithClause : JSElement
