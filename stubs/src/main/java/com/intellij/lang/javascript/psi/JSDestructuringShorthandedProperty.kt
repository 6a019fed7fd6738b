// Stand-in for the JavaScript plugin's PSI of a shorthand property of an object pattern, `{a}`.
package com.intellij.lang.javascript.psi

interface JSDestructuringShorthandedProperty : JSDestructuringProperty
