// Stand-in for the JavaScript plugin's PSI of a JSDoc block tag, `@returns ...`.
package com.intellij.lang.javascript.psi.jsdoc

import com.intellij.lang.javascript.psi.JSElement

interface JSDocTag : JSElement
