// Stand-in for the JavaScript plugin's node type of EXPORT_SPECIFIER.
package com.intellij.lang.ecmascript6.types

import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement

class ES6ExportSpecifierElementType : JSStubElementType<JSStubElement<ES6ImportExportSpecifier>, ES6ImportExportSpecifier>("EXPORT_SPECIFIER")
