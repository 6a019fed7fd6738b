// Stand-in for the JavaScript plugin's PSI of JavaScript embedded in another file.
package com.intellij.lang.javascript.psi

interface JSEmbeddedContent : JSElement
