// Stand-in for the JavaScript plugin's node type of PACKAGE_STATEMENT.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement
import com.intellij.lang.javascript.psi.stubs.JSPackageStatementStub

class JSPackageStatementElementType : JSStubElementType<JSPackageStatementStub, JSPackageStatement>("PACKAGE_STATEMENT")
