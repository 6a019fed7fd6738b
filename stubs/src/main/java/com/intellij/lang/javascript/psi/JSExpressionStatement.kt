// Stand-in for the JavaScript plugin's PSI of an expression used as a statement, `Button.propTypes = {…};`.
package com.intellij.lang.javascript.psi

interface JSExpressionStatement : JSElement
