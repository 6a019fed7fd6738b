// Stand-in for the JavaScript plugin's PSI of a TypeScript declaration that exists only at compile time.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSElement

interface TypeScriptCompileTimeType : JSElement
