// Stand-in for the JavaScript plugin's PSI of the alias of an imported name, `b` of `import {a as b}`.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.javascript.psi.JSElement

interface ES6ImportSpecifierAlias : JSElement
