// Stand-in for the JavaScript plugin's stub of a JavaScript element.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.psi.stubs.StubElement

interface JSStubElement<T> : StubElement<T>
