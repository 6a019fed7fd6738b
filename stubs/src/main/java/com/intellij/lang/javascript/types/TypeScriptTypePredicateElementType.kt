// Stand-in for the JavaScript plugin's node type of type predicate nodes, TYPE_PREDICATE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypePredicate
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypePredicateStub

class TypeScriptTypePredicateElementType : JSStubElementType<TypeScriptTypePredicateStub, TypeScriptTypePredicate?>("TYPE_PREDICATE")
