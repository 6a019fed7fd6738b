// Stand-in for the JavaScript plugin's PSI of the alias of an export specifier, `b` of `export {a as b}`.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.javascript.psi.JSElement

interface ES6ExportSpecifierAlias : JSElement
