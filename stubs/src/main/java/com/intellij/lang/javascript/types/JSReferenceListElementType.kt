// Stand-in for the JavaScript plugin's node type of a class's extends or implements list.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList
import com.intellij.lang.javascript.psi.stubs.JSReferenceListStub

class JSReferenceListElementType(name: String) : JSStubElementType<JSReferenceListStub<JSReferenceList>, JSReferenceList>(name)
