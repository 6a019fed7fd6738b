// Stand-in for the JavaScript plugin's PSI of a union or intersection type, `A | B`.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptUnionOrIntersectionType : JSTypeDeclaration
