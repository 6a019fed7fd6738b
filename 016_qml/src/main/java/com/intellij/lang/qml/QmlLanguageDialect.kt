package com.intellij.lang.qml

import com.intellij.lang.javascript.JSLanguageDialect

/** QML: object declarations and property bindings, with JavaScript in bindings and functions. */
class QmlLanguageDialect private constructor() : JSLanguageDialect("QML") {
  companion object {
    /**
     * The only instance; the private constructor keeps `==` checks of an element's language
     * against it exact.
     */
    private val INSTANCE = QmlLanguageDialect()

    @JvmStatic
    fun getInstance(): QmlLanguageDialect = INSTANCE
  }
}
