// Stand-in for the JavaScript plugin's PSI of an object pattern, `{a, b}`.
package com.intellij.lang.javascript.psi

interface JSDestructuringObject : JSElement
