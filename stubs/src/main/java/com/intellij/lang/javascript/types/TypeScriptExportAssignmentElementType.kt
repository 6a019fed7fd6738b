// Stand-in for the JavaScript plugin's node type of export assignment nodes, EXPORT_ASSIGNMENT.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment
import com.intellij.lang.javascript.psi.stubs.TypeScriptExportAssignmentStub

class TypeScriptExportAssignmentElementType : JSStubElementType<TypeScriptExportAssignmentStub, TypeScriptExportAssignment?>("EXPORT_ASSIGNMENT")
