// Stand-in for the host platform's event of a build: its id, the id of the event it belongs to, time and message.
package com.intellij.build.events

interface BuildEvent {
  val id: Any
  val parentId: Any?
  val eventTime: Long
  val message: String
}
