// Stand-in for the JavaScript plugin's PSI of a use-namespace directive.
package com.intellij.lang.javascript.psi.ecmal4

import com.intellij.lang.javascript.psi.JSElement

interface JSUseNamespaceDirective : JSElement
