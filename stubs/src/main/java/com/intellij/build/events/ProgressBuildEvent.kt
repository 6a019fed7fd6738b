// Stand-in for the host platform's progress of a build step: done of total, in a unit.
package com.intellij.build.events

interface ProgressBuildEvent : BuildEvent {
  val total: Long
  val progress: Long
  val unit: String
}
