// Stand-in for the JavaScript plugin's index data of an element: the implicit elements it declares.
package com.intellij.lang.javascript.psi.stubs

class JSElementIndexingData(val implicitElements: Collection<JSImplicitElement>?)
