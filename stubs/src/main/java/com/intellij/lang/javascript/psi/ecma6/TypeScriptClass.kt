// Stand-in for the JavaScript plugin's PSI of a TypeScript class.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.ecmascript6.psi.ES6Class

interface TypeScriptClass : ES6Class
