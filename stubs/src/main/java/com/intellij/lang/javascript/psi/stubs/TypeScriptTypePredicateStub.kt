// Stand-in for the JavaScript plugin's stub of a TypeScriptTypePredicate.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypePredicate

interface TypeScriptTypePredicateStub : JSStubElement<TypeScriptTypePredicate>
