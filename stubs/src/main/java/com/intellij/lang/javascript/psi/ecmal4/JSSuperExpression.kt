// Stand-in for the JavaScript plugin's PSI of `super`.
package com.intellij.lang.javascript.psi.ecmal4

import com.intellij.lang.javascript.psi.JSExpression

interface JSSuperExpression : JSExpression
