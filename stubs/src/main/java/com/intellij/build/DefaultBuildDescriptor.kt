// Stand-in for the host platform's build description with the build tool window's behaviour.
package com.intellij.build

class DefaultBuildDescriptor(
  override val id: Any, override val title: String, override val workingDir: String, override val startTime: Long,
  val isActivateToolWindowWhenAdded: Boolean = false, val isActivateToolWindowWhenFailed: Boolean = true, val isAutoFocusContent: Boolean = false,
) : BuildDescriptor
