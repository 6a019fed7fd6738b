package com.intellij.javascript.debugger.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service

/** The JavaScript debugger's settings: getters and setters shown, and the properties an object is presented by. */
@Service
class JavaScriptDebuggerSettings {
  var showGetterAndSetterFunctions: Boolean = true

  val objectPresentation = ObjectPresentation()

  class ObjectPresentation {
    var isEnabled: Boolean = false
    // The names an object is presented by when [ObjectPresentation.isEnabled] is on. For example,
    // x and y give "Point {x: 1, y: 2}".
    var propertiesToShow: List<String> = emptyList()
  }

  companion object {
    /**
     * Lets Java call getInstance() on the class.
     */
    @JvmStatic
    fun getInstance(): JavaScriptDebuggerSettings = ApplicationManager.getApplication().getService(JavaScriptDebuggerSettings::class.java)
  }
}
