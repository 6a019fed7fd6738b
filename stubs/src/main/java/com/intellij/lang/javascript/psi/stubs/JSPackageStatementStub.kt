// Stand-in for the JavaScript plugin's stub of a JSPackageStatement.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement

interface JSPackageStatementStub : JSStubElement<JSPackageStatement>
