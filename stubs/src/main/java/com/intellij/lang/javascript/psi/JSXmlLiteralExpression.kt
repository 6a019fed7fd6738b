// Stand-in for the JavaScript plugin's PSI of an XML (JSX) literal.
package com.intellij.lang.javascript.psi

interface JSXmlLiteralExpression : JSExpression
