// Stand-in for the JavaScript plugin's stub of a JSDocComment.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.jsdoc.JSDocComment

interface JSDocCommentStub : JSStubElement<JSDocComment>
