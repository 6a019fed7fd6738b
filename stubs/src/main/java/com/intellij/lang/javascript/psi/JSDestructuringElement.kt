// Stand-in for the JavaScript plugin's PSI of a destructuring declaration, `const {a} = b`.
package com.intellij.lang.javascript.psi

interface JSDestructuringElement : JSElement
