// Stand-in for the JavaScript plugin's stub of a JSEmbeddedContent.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSEmbeddedContent

interface JSEmbeddedContentStub : JSStubElement<JSEmbeddedContent>
