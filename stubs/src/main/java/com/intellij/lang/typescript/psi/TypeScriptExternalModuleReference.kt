// Stand-in for the JavaScript plugin's PSI of an external module reference, `require("x")`.
package com.intellij.lang.typescript.psi

import com.intellij.lang.javascript.psi.JSElement

interface TypeScriptExternalModuleReference : JSElement
