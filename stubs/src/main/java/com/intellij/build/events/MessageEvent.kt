// Stand-in for the host platform's message of a build (an error, a warning...): its kind, group, place and details.
package com.intellij.build.events

import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable

interface MessageEvent : BuildEvent {
  val kind: Kind
  val group: String
  val result: MessageEventResult
  fun getNavigatable(project: Project): Navigatable?

  enum class Kind { ERROR, WARNING, INFO, STATISTICS, SIMPLE }
}
