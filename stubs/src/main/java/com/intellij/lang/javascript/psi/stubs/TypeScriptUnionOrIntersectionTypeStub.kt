// Stand-in for the JavaScript plugin's stub of a TypeScriptUnionOrIntersectionType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType

interface TypeScriptUnionOrIntersectionTypeStub : JSStubElement<TypeScriptUnionOrIntersectionType>
