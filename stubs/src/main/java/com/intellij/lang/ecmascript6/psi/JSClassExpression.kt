// Stand-in for the JavaScript plugin's PSI of a class expression, `class { ... }` as a value.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.javascript.psi.ecmal4.JSClass

interface JSClassExpression : JSClass
