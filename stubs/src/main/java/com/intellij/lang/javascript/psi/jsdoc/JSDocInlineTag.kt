// Stand-in for the JavaScript plugin's PSI of a JSDoc inline tag, `{@link ...}`.
package com.intellij.lang.javascript.psi.jsdoc

import com.intellij.lang.javascript.psi.JSElement

interface JSDocInlineTag : JSElement
