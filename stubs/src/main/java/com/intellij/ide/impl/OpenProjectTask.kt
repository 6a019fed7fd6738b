// Stand-in for the host platform's options of opening a project, set by a builder.
package com.intellij.ide.impl

class OpenProjectTask private constructor() {
  var forceOpenInNewFrame: Boolean = false
  var isNewProject: Boolean = false

  companion object {
    operator fun invoke(build: OpenProjectTask.() -> Unit): OpenProjectTask = OpenProjectTask().apply(build)
  }
}
