// Stand-in for the JavaScript plugin's PSI of a variable declaration.
package com.intellij.lang.javascript.psi

interface JSVariable : JSInitializerOwner, JSNamedElement
