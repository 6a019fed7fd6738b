// Stand-in for the JavaScript plugin's PSI of a decorator, `@dec`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSElement

interface ES6Decorator : JSElement
