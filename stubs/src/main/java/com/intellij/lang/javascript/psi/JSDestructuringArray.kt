// Stand-in for the JavaScript plugin's PSI of an array pattern, `[a, b]`.
package com.intellij.lang.javascript.psi

interface JSDestructuringArray : JSElement
