// Stand-in for the JavaScript plugin's node type of union or intersection type nodes, UNION_OR_INTERSECTION_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType
import com.intellij.lang.javascript.psi.stubs.TypeScriptUnionOrIntersectionTypeStub

class TypeScriptUnionOrIntersectionTypeElementType : JSStubElementType<TypeScriptUnionOrIntersectionTypeStub, TypeScriptUnionOrIntersectionType?>("UNION_OR_INTERSECTION_TYPE")
