// Stand-in for the JavaScript plugin's PSI of a global module export, `export as namespace N`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSElement

interface TypeScriptGlobalModuleExportDeclaration : JSElement
