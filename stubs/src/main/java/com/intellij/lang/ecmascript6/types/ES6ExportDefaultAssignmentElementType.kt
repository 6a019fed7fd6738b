// Stand-in for the JavaScript plugin's node type of EXPORT_DEFAULT_ASSIGNMENT.
package com.intellij.lang.ecmascript6.types

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement

class ES6ExportDefaultAssignmentElementType : JSStubElementType<JSStubElement<ES6ExportDefaultAssignment>, ES6ExportDefaultAssignment>("EXPORT_DEFAULT_ASSIGNMENT")
