// Stand-in for the JavaScript plugin's stub of a TypeScriptExportAssignment.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment

interface TypeScriptExportAssignmentStub : JSStubElement<TypeScriptExportAssignment>
