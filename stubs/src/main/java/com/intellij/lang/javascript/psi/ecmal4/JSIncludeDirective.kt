// Stand-in for the JavaScript plugin's PSI of an include directive.
package com.intellij.lang.javascript.psi.ecmal4

import com.intellij.lang.javascript.psi.JSElement

interface JSIncludeDirective : JSElement
