package com.jetbrains.rdserver.build

import com.intellij.build.events.BuildEvent
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.BuildEventModel
import com.jetbrains.rd.ide.model.TextControlId

/** Sends the events of the builds of [project] to a client's build view ([send]), each converted to its model. */
class BuildHost(private val project: Project, private val send: (BuildEventModel) -> Unit) {
  /**
   * Each event is converted and sent at once on the calling thread. consoleId is null unless one
   * is given.
   */
  fun onEvent(buildId: Any, event: BuildEvent, consoleId: TextControlId? = null) = send(event.toProtocolModel(project, buildId, consoleId))
}
