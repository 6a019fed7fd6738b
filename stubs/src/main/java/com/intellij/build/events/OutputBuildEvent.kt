// Stand-in for the host platform's output text of a build, from its standard output or error.
package com.intellij.build.events

interface OutputBuildEvent : BuildEvent {
  val isStdOut: Boolean
}
