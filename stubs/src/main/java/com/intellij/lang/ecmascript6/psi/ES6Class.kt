// Stand-in for the JavaScript plugin's PSI of an ES6 class.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.javascript.psi.ecmal4.JSClass

interface ES6Class : JSClass
