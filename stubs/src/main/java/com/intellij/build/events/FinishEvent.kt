// Stand-in for the host platform's end of a build step, with its outcome.
package com.intellij.build.events

interface FinishEvent : BuildEvent {
  val result: EventResult
}
