// Stand-in for the JavaScript plugin's PSI of a method written in an object literal, `{ f() {} }`.
package com.intellij.lang.javascript.psi

interface JSFunctionProperty : JSFunction
