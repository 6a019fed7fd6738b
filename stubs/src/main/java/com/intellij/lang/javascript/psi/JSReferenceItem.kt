// Stand-in for the JavaScript plugin's PSI of an element that refers to a declaration by name.
package com.intellij.lang.javascript.psi

interface JSReferenceItem : JSElement
