// Stand-in for the JavaScript plugin's PSI of an assignment's target, `a.b = value`.
package com.intellij.lang.javascript.psi

interface JSDefinitionExpression : JSExpression, JSInitializerOwner
