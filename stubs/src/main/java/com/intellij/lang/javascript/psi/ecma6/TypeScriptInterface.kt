// Stand-in for the JavaScript plugin's PSI of a TypeScript interface.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.ecmal4.JSClass

interface TypeScriptInterface : JSClass, TypeScriptCompileTimeType
