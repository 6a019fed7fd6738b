// Stand-in for the JavaScript plugin's stub of a TypeScriptTypeAlias.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias

interface TypeScriptTypeAliasStub : JSStubElement<TypeScriptTypeAlias>
