// Stand-in for the JavaScript plugin's node type of EXPORT_SPECIFIER_ALIAS.
package com.intellij.lang.ecmascript6.types

import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement

class ES6ExportSpecifierAliasElementType : JSStubElementType<JSStubElement<ES6ImportExportSpecifierAlias>, ES6ImportExportSpecifierAlias>("EXPORT_SPECIFIER_ALIAS")
