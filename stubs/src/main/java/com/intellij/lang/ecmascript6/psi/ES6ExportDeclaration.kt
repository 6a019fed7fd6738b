// Stand-in for the JavaScript plugin's PSI of an export declaration, `export {a} from "./m"`.
package com.intellij.lang.ecmascript6.psi

interface ES6ExportDeclaration : ES6ImportExportDeclaration
