// Stand-in for the JavaScript plugin's type computed by the TypeScript compiler.
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.lang.javascript.psi.JSType

interface TypeScriptCompilerType : JSType
