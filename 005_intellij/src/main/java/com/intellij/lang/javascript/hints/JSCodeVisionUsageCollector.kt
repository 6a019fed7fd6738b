package com.intellij.lang.javascript.hints

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

/** The usage statistics of the JavaScript code vision hints, written to the IDE's log. */
object JSCodeVisionUsageCollector {
  private val LOG = Logger.getInstance(JSCodeVisionUsageCollector::class.java)

  val IMPLEMENTATION_CLICKED_EVENT_ID = ClickedEvent("implementation.clicked")

  class ClickedEvent(val id: String) {
    // Writes one info line per click, e.g. `js.code.vision implementation.clicked: CLASS in demo`.
    fun log(project: Project, location: JSCodeVisionLocationKind) = LOG.info("js.code.vision $id: $location in ${project.name}")
  }
}
