// Stand-in for the JavaScript plugin's PSI of an assignment, `a = b`.
package com.intellij.lang.javascript.psi

interface JSAssignmentExpression : JSExpression
