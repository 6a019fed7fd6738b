// Stand-in for the JavaScript plugin's node type of EXTENDS_LIST_MEMBER.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember
import com.intellij.lang.javascript.psi.stubs.JSStubElement

class JSReferenceListMemberElementType : JSStubElementType<JSStubElement<JSReferenceListMember>, JSReferenceListMember>("EXTENDS_LIST_MEMBER")
