// Stand-in for the JavaScript plugin's PSI of `export default expr`.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.javascript.psi.JSElement

interface ES6ExportDefaultAssignment : JSElement
