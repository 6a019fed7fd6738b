// Stand-in for the JavaScript plugin's node type of TYPESCRIPT_TYPE_ALIAS.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeAliasStub

class TypeScriptTypeAliasElementType : JSStubElementType<TypeScriptTypeAliasStub, TypeScriptTypeAlias>("TYPESCRIPT_TYPE_ALIAS")
