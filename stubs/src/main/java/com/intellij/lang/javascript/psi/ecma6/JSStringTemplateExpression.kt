// Stand-in for the JavaScript plugin's PSI of a template string, `a${b}`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSExpression

interface JSStringTemplateExpression : JSExpression
