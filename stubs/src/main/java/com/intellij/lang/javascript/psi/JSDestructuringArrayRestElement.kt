// Stand-in for the JavaScript plugin's PSI of the rest element of an array pattern, `...rest`.
package com.intellij.lang.javascript.psi

interface JSDestructuringArrayRestElement : JSElement
