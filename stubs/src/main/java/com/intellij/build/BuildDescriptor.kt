// Stand-in for the host platform's description of a build: its id, title, folder and start.
package com.intellij.build

interface BuildDescriptor {
  val id: Any
  val title: String
  val workingDir: String
  val startTime: Long
}
